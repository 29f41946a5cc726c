/*
 * Boxed Short codes telling person kinds apart: FISICA is 1, JURIDICA 2.
 */
package br.org.fenmetor.contracaixadois;

public class TipoPessoa
{
    public static final Short FISICA = 1;
    public static final Short JURIDICA = 2;
}
