/*
 * One occupation row, a byte-sized id and a name, whose toString yields only the name.
 */
package br.org.fenmetor.contracaixadois.db.entities;

public class Ocupacao {
    public Byte IdtOcup;
    public String Nome;

    public Ocupacao(Byte idtOcup, String nome) {
        this.IdtOcup = idtOcup;
        this.Nome = nome;
    }

    @Override
    public String toString() {
        return this.Nome;
    }
}
