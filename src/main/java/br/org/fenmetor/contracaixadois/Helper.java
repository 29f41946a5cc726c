/*
 * Static helpers for the screens: a connectivity check that can show a long Toast when offline,
 * and a CPF validator that checks both check digits on the digits left after dots and dashes are
 * removed.
 */
package br.org.fenmetor.contracaixadois;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class Helper
{
    /**
     * Treats the device as online whenever the ConnectivityManager reports any active network,
     * without looking at that network's state; the Toast appears only when offline and
     * pShowMessage is true.
     */
    public static boolean hasInternetConnection(Context pContext, boolean pShowMessage)
    {
        ConnectivityManager conMgr = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        boolean ok = netInfo != null;
        if (!ok && pShowMessage)
        {
            showNoInternetMessage(pContext);
        }
        return ok;
    }

    public static void showNoInternetMessage(Context pContext)
    {
        Toast.makeText(pContext, "{faw-chain-broken}  Verifique sua conex\u00e3o com a Internet!", Toast.LENGTH_LONG).show();
    }

    /**
     * A null argument throws NullPointerException; only dots and dashes are stripped, so spaces or
     * other characters change the length or make Integer.parseInt throw NumberFormatException.
     */
    public static boolean isValidCpf(String vrCPF)
    {
        boolean resp = false;
        String valor = vrCPF.replace(".", "");
        valor = valor.replace("-", "");
        if (valor.length() != 11)
            resp = false;
        else
        {
            // CPFs made of a single repeated digit are rejected
            Boolean igual = true;
            for (int i = 1; i < 11 && igual; i++)
            {
                if (valor.charAt(i) != valor.charAt(0))
                    igual = false;

            }
            // 12345678909 is rejected outright even though its check digits work out, 0 and then
            // 9.
            if (igual || valor.equals("12345678909"))
                resp = false;
            else
            {
                int[] numeros = new int[11];

                for (int i = 0; i < 11; i++)

                {
                    numeros[i] = Integer.parseInt(String.valueOf(valor.charAt(i)));
                }
                // first check digit
                int soma = 0;
                for (int i = 0; i < 9; i++)
                {
                    soma += (10 - i) * numeros[i];
                }
                // A remainder of 0 or 1 demands check digit 0, otherwise 11 minus the remainder;
                // for 111.444.777-35 the weighted sum is 162, 162 % 11 = 8, so the tenth digit
                // must be 3.
                int resultado = soma % 11;

                if (resultado == 1 || resultado == 0)
                {
                    if (numeros[9] != 0)
                        resp = false;
                    else
                        resp = true;
                }
                else
                {
                    resp = numeros[9] == 11 - resultado;
                }
                if(resp)
                {
                    // second check digit
                    soma = 0;
                    // Same rule over the first ten digits with weights 11 down to 2: the example
                    // sums to 204, 204 % 11 = 6, so the last digit must be 5, and the CPF passes.
                    for (int i = 0; i < 10; i++)
                    {
                        soma += (11 - i) * numeros[i];
                    }
                    resultado = soma % 11;
                    if (resultado == 1 || resultado == 0)
                    {
                        if (numeros[10] != 0)

                            resp = false;
                        else

                            resp = true;
                    }
                    else if ((numeros[10] == 11 - resultado))
                        resp = true;
                    else
                        resp = false;
                }
            }
        }
        return resp;
    }
}
