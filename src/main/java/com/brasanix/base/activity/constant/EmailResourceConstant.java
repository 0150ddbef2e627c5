package com.brasanix.base.activity.constant;

import java.util.ArrayList;

/**
 * The mail domains the login and registration screens offer to complete a typed address.
 */
public class EmailResourceConstant {

    private static final String[] DOMAINS = { "gmail.com", "outlook.com", "yahoo.com",
            "hotmail.com" };

    private static final EmailResourceConstant INSTANCE = new EmailResourceConstant();

    public static EmailResourceConstant getResourceConstant() {
        return INSTANCE;
    }

    /**
     * The typed text completed with each domain; after an "@" only the domains starting with what
     * follows it, e.g. "bob@g" gives "bob@gmail.com".
     */
    public ArrayList<String> convertEmail(String text) {
        // text must not be null.
        ArrayList<String> emails = new ArrayList<String>();
        // Only the first '@' splits the text. "a@b@c" gives name "a" and typed "b@c", which
        // matches no domain.
        int at = text.indexOf('@');
        String name = at < 0 ? text : text.substring(0, at);
        String typed = at < 0 ? "" : text.substring(at + 1);
        for (String domain : DOMAINS) {
            // The match is case-sensitive, so "bob@G" gives nothing. With no '@', all four domains
            // are offered in DOMAINS order.
            if (domain.startsWith(typed)) {
                emails.add(name + "@" + domain);
            }
        }
        return emails;
    }
}
