// Stand-in for Firebase RemoteMessage: reads "from", "title" and "body" from the message extras.
package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * Firebase reads notification fields from its own prefixed keys; this stub takes plain "title" and
 * "body" extras.
 */
public class RemoteMessage {
    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras != null ? extras : new Bundle();
    }

    public String getFrom() {
        return extras.getString("from");
    }

    public Notification getNotification() {
        String title = extras.getString("title");
        String body = extras.getString("body");
        if (title == null && body == null) {
            return null;
        }
        return new Notification(title, body);
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
