// Stand-in for the IM push SDK's client: the push service the heart beat asks for the pushes sent
// to the user. Pushes sent with send wait for the user's device, which takes each one once.
package com.brasanix.imsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pushes waiting for each user, in the order they were sent.
 */
public final class PushClient {

    /** A push: its title and the text under it. */
    public static class Push {
        public final String title;
        public final String desc;

        Push(String title, String desc) {
            this.title = title;
            this.desc = desc;
        }
    }

    private static final Map<Long, List<Push>> waiting = new HashMap<Long, List<Push>>();

    private PushClient() {
    }

    /**
     * Sends a push to the user.
     */
    public static synchronized void send(long userId, String title, String desc) {
        if (!waiting.containsKey(userId)) {
            waiting.put(userId, new ArrayList<Push>());
        }
        waiting.get(userId).add(new Push(title, desc));
    }

    /**
     * Hands over the pushes waiting for the user; none of them is handed over again.
     */
    public static synchronized List<Push> take(long userId) {
        List<Push> pushes = waiting.remove(userId);
        return pushes == null ? new ArrayList<Push>() : pushes;
    }
}
