package br.org.fenmetor.contracaixadois;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "br.org.fenmetor.contracaixadois";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.1.0";
  // The system property "service.server" points the app at another central service, such as a
  // stand-in on this machine.
  public static final String SERVICE_SERVER = System.getProperty("service.server", "https://service.example/centralservice/");
  public static final String CLIENT_ID = "YOUR_CLIENT_ID";
  public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
}
