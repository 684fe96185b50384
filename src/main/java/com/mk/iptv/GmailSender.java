package com.mk.iptv;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a mail from the sender account over SMTP. The server is a setting: the system properties
 * iptv.smtp.host, iptv.smtp.port and iptv.smtp.ssl, by default Gmail's server over SSL.
 */
public class GmailSender extends Authenticator {

    private String user;
    private String password;
    private Session session;

    public GmailSender(String user, String password) {
        this.user = user;
        this.password = password;

        Properties props = new Properties();
        props.setProperty("mail.smtp.host", System.getProperty("iptv.smtp.host", "smtp.gmail.com"));
        props.setProperty("mail.smtp.port", System.getProperty("iptv.smtp.port", "465"));
        props.setProperty("mail.smtp.auth", "true");
        props.setProperty("mail.smtp.ssl.enable", System.getProperty("iptv.smtp.ssl", "true"));
        session = Session.getInstance(props, this);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }

    /**
     * Sends to the recipient, and to the further recipient where one is given. Returns the
     * sent message's id.
     */
    public synchronized String sendMail(String subject, String body, String recipient, String furtherRecipient) throws Exception {
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(user));
        message.setSubject(subject);
        message.setText(body);
        message.addRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
        if (furtherRecipient != null)
            message.addRecipient(Message.RecipientType.TO, new InternetAddress(furtherRecipient));
        Transport.send(message);
        return message.getMessageID();
    }
}
