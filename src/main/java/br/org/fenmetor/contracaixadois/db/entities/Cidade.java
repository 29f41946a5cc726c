/*
 * One city row: its id, the id of its state and its name, with toString yielding only the name.
 */
package br.org.fenmetor.contracaixadois.db.entities;

public class Cidade {
    public Integer CodiCidd;
    public Integer CodiUf;
    public String NomeCidd;

    public Cidade(Integer codiCidd, Integer codiUf, String nomeCidd) {
        this.CodiCidd = codiCidd;
        this.CodiUf = codiUf;
        this.NomeCidd = nomeCidd;
    }

	public Cidade() {}

    @Override
    public String toString() {
        return this.NomeCidd;
    }
}
