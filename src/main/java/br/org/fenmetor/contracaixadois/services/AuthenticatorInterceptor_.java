/*
 * Builds interceptor instances bound to an Android Context. Each getInstance_ call returns a new
 * object, and init_ gives it a TokenService_ created from the current context. rebind swaps the
 * context and replaces that token client.
 */
package br.org.fenmetor.contracaixadois.services;

import android.content.Context;

public final class AuthenticatorInterceptor_ extends AuthenticatorInterceptor {
  private Context context_;

  private AuthenticatorInterceptor_(Context context) {
    context_ = context;
    init_();
  }

  public static AuthenticatorInterceptor_ getInstance_(Context context) {
    return new AuthenticatorInterceptor_(context);
  }

  private void init_() {
    tokenService = new TokenService_(context_);
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }
}
