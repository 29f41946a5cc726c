/*
 * Describes one occurrence record as a serializable data holder: its subject, requester identity
 * and contact, status, protocol numbers and registration date. It also holds lists of
 * complementary texts, movements, status history and attachments, and nested classes type the list
 * elements. Wrapper types let any field stay null when unset.
 */
package br.org.fenmetor.contracaixadois.to;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class TOOcorrencia implements Serializable
{
	public String Assunto;
	public Integer CodiCidd;
	public Boolean FlagNaoProcedente;
	public Integer IdenOgan;
	public Integer IdtAssu;
	public Integer IdtAssuInfoAdci;
	public Integer IdtOcr;
	public Byte IdtOcup;
	public Short IdtOrigOcr;
	public Short IdtTipoPessoa;
	public Integer IdtSituOcr;
	public Integer IdtSubAssu;
	public Short IdtTipoOcr;
	public Boolean PortDef;
	public String Protocolo;
	public String ProtocoloSgd;
	public String OrgaoEmissor;
	public String Relato;
	public String CPF_CNPJ;
	public String CPF_CNPJ_Masked;
	public String EMAIL;
	public String Nome;
	public String Rg;
	public String Sexo;
	public String Situacao;
	public String Telefone;
	public List<TxtComplementar> TextoComplementar;
	public Date DataRegistro;
	public Boolean Mais60;
	public Integer CodiPais;
	public List<Movimentacao> Movimentacoes;
    public List<Historico> Historico;
	public List<TOAnexo> Anexos;
    public String DDD;

    /**
     * Non-static, so each instance carries a hidden reference to its enclosing TOOcorrencia and
     * must be created from one; Java serialization writes that outer object too.
     */
    public class Historico implements Serializable
    {
        public Integer IdtHistOcr;
        public Byte IdtSituOcr;
        public Date DataRegistro;
        public String Situacao;
        public Integer IdtOcr;
    }

	/**
	 * Also non-static: it needs an enclosing TOOcorrencia, and that outer object is serialized
	 * with it.
	 */
	public class Movimentacao implements Serializable
	{
		public Date DataRegistro;
		public Integer IdenMembro;
		public Integer IdenOgan;
		public Integer IdtOcr;
		public Integer IdtMovOcr;
		public String TxtMovimentacao;
		public Integer CodiSetr;
		public String NomeSetor;
		public Boolean FlagVisivelUsuario;
	}
	
	/**
	 * Static, unlike Historico and Movimentacao, so it stands alone; its primitive IdtAnex and
	 * Tamanho default to 0 rather than null when unset.
	 */
	static public class TOAnexo implements Serializable
	{
		public Date DataRegistro;
		public int IdtAnex;
		public String NomeArqv;
		public String Extensao;
		public String Dados;
		public double Tamanho;
		public String TamanhoString;
	}
	
	static public class TxtComplementar implements Serializable
	{
		public Integer IdenMembro;
		public Date DataRegistro;
		public Integer IdtMovOcr;
		public Integer IdtOcr;
		public Integer IdtTxt;
		public Boolean FecharOcorrencia;
		public String Descricao;
		public List<Anexo> Anexos;
		
		/**
		 * Unlike TOAnexo, it has no Dados field and holds Tamanho as a nullable Float; being
		 * non-static, it needs an enclosing TxtComplementar.
		 */
		public class Anexo implements Serializable
		{
			public Date DataRegistro;
			public Integer IdtAnex;
			public String NomeArqv;
			public String Extensao;
			public Float Tamanho;
			public String TamanhoString;
		}
	}
}
