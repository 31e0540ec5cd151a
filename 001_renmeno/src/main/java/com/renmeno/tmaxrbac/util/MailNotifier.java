/*
 * Sends the same HTML notification by SMTP to every registered receiver, one message per address.
 * Receivers and SMTP settings are filled in through the setters first. send then builds the body
 * with generateBody and passes each receiver to sendMail, which sets up a JavaMail session,
 * authenticates only when a user id is set, and transmits the message.
 */
package com.renmeno.tmaxrbac.util;

import com.renmeno.util.etc.SimpleEnker2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * mail notifier
 */
public class MailNotifier implements Notifier{
    public static final String TITEL_PREFIX = "Tmax RBAC mail-notifier:";
    public static final String SENDER = "tmaxrbac-mail-messenger";
    /**
     * smtp server
     */
    private String smtpserver;
    /**
     * 메일 발송 서버에 로그인할 아이디
     */
    private String smtpuserid;
    /**
     * Holds the value returned by SimpleEnker2.decrypt, not the string passed to the setter; the
     * same holds for smtpuserid.
     */
    private String smtpuserpass;
    /**
     * receivers
     */
    private Collection receivers = new ArrayList();
    public Collection getReceivers(){
        return receivers;
    }
    public String getSMTPServer(){
        return smtpserver;
    }
    public String getSMTPUserid(){
        return smtpuserid;
    }
    public String getSMTPUserpass(){
        return smtpuserpass;
    }
    public void addReceiver(String receiver) {
        this.receivers.add(receiver);
    }
    public void setSMTPServer(String smtpserver) {
        this.smtpserver = smtpserver;
    }
    /**
     * A null argument leaves the stored value unchanged; if decrypt throws, nothing is stored.
     */
    public void setSMTPUserid(String smtpuserid) throws Exception{
        if(smtpuserid!=null) this.smtpuserid = SimpleEnker2.decrypt(smtpuserid);
    }
    public void setSMTPUserpass(String smtpuserpass) throws Exception{
        if(smtpuserpass!=null) this.smtpuserpass = SimpleEnker2.decrypt(smtpuserpass);
    }
    public String getNotifierType(){
        return "mail";
    }
	/**
	 * 
	 * @see com.renmeno.tmaxrbac.util.Notifier#send(java.lang.String, java.lang.String)
	 * 수신자 한명씩 한통의 메일을 발송한다.
	 */
	public boolean send(String title, String content ) throws Exception {
		// mail body 조립 
		for(Iterator itr=receivers.iterator();itr.hasNext();) {
			// The body is rebuilt for each receiver; the prefixed title passed here isn't placed
			// in it, and the mail subject is the bare title.
			String body = generateBody(TITEL_PREFIX + title,content);
			sendMail(SENDER,(String)itr.next(),title,body,smtpserver,smtpuserid,smtpuserpass);
		}
		// Returns true once every receiver has been sent to; the first failing send throws, so
		// later receivers get nothing. With no receivers nothing is sent and true is still
		// returned.
		return true;
	}
    /**
     * Wraps msg unescaped in html, body and a smaller font tag; the title parameter isn't used.
     */
    protected String generateBody(String title,String msg){
        StringBuffer sb = new StringBuffer();
        sb.append("<html><body><font size='-1'>");
        sb.append(msg);
        sb.append("</font></body></html>");
        return sb.toString();
    }
    /**
     * @param p_from
     * @param p_to
     * @param p_subject
     * @param p_message
     * @param p_smtpServer
     * @param p_userid
     * @param p_userpass
     * @throws Exception
     */
    protected void sendMail(String p_from, String p_to, String p_subject, String p_message,String p_smtpServer,String p_userid,String p_userpass)
            throws Exception {

        // Writes the host into the JVM-wide system properties, so the value is shared with
        // anything else that reads them.
        Properties l_props = System.getProperties();
        l_props.put("mail.smtp.host", p_smtpServer);
        
        Authenticator auth = null;
        // Without a user id the session gets no authenticator and no credentials are offered to
        // the server.
        if(p_userid!=null && p_userid.length()>0) {
            auth = new PopupAuthenticator(p_userid,p_userpass);
        }
        Session l_session = Session.getInstance(l_props,auth);
        MimeMessage l_msg = new MimeMessage(l_session);

        l_msg.setFrom(new InternetAddress(p_from));
        l_msg.setRecipients(Message.RecipientType.TO,
                            InternetAddress.parse(p_to, false));
        l_msg.setSubject(p_subject, "UTF-8");

        MimeBodyPart l_mbp = new MimeBodyPart();
        l_mbp.setContent(p_message, "text/html;charset=UTF-8");

        // The HTML part is wrapped in a single-part multipart message; subject and body are both
        // declared as UTF-8.
        Multipart l_mp = new MimeMultipart();
        l_mp.addBodyPart(l_mbp);
        l_msg.setContent(l_mp);

        // Set some other header information
        l_msg.setSentDate(new Date());

        Transport.send(l_msg);
    }
    /**
     * Hands back the stored user id and password whenever JavaMail asks the session for
     * credentials.
     */
    static class PopupAuthenticator extends Authenticator{
        String u;
        String p;
        PopupAuthenticator(String u,String p) {
            this.u = u;
            this.p = p;
        }
        public PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(u,p);
        }
    }

}
