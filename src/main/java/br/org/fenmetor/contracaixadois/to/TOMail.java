/*
 * Holds an e-mail's recipient, subject and body, set through the three-argument constructor or
 * directly after the empty one.
 */
package br.org.fenmetor.contracaixadois.to;

import java.io.Serializable;

public class TOMail implements Serializable {
	public TOMail() 
	{}
			
	public TOMail(String to, String subject, String message)
	{
		MailTo = to;
		Subject = subject;
		BodyMessage = message;
	}
	
	public String MailTo;
	public String Subject;
	public String BodyMessage;
}
