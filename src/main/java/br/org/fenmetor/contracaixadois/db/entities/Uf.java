/*
 * One state row tied to a country by CodiPais, with an abbreviation and a full name.
 */
package br.org.fenmetor.contracaixadois.db.entities;

public class Uf {
    public Integer CodiUf;
    public Integer CodiPais;
    public String SiglUF;
    public String NomeUF;

    public Uf(Integer codiUf, Integer codiPais, String siglUF, String nomeUF) {
        this.CodiUf = codiUf;
        this.CodiPais = codiPais;
        this.SiglUF = siglUF;
        this.NomeUF = nomeUF;
    }

	public Uf() {}

    @Override
    public String toString() {
        // With SiglUF "SP" and NomeUF "São Paulo" this yields "SP - São Paulo"; a null or empty
        // abbreviation yields the name alone.
        if(this.SiglUF != null && this.SiglUF.length() > 0)
            return String.format("%s - %s", this.SiglUF, this.NomeUF);

        return this.NomeUF;
    }
}
