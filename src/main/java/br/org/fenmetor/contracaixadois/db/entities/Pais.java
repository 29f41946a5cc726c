/*
 * One country row, id and name, serializable and shown by toString as its name alone.
 */
package br.org.fenmetor.contracaixadois.db.entities;

import java.io.Serializable;

public class Pais implements Serializable {
    public int CodiPais;
    public String NomePais;

    @Override
    public String toString() {
        return this.NomePais;
    }
}
