/*
 * Fixed numeric identifiers, as boxed Short and Integer constants, shared across the package.
 */
package br.org.fenmetor.contracaixadois;

public class Constants
{
    public static final Short TIPO_OCORRENCIA_ID = 1;
    public static final Integer ASSUNTO_OCORRENCIA_ID = 424;
    public static final Integer ORGANIZACAO_ID = 49;
    public static final Short ORIGEM_OCORRENCIA_ID = 7;
}
