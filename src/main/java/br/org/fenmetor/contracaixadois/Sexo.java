/*
 * Single-letter string codes for sex: "M" for MASCULINO, "F" for FEMININO.
 */
package br.org.fenmetor.contracaixadois;

public class Sexo
{
    public static final String MASCULINO = "M";
    public static final String FEMININO = "F";
}
