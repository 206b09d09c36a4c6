// Stand-in for Google's consent SDK (not served here): the form reports loaded, opened, then closed
// with the status stored so far; it shows nothing.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {
    final Context context;
    final ConsentFormListener listener;
    final Handler handler = new Handler(Looper.getMainLooper());

    ConsentForm(Builder builder) {
        context = builder.context;
        listener = builder.listener;
    }

    /** Loads the form. */
    public void a() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a();
            }
        });
    }

    /** Shows the form. */
    public void b() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.b();
                listener.a(ConsentInformation.a(context).status(), false);
            }
        });
    }

    public static class Builder {
        final Context context;
        ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
        }

        /** With this listener. */
        public Builder a(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /** With the non-personalized option. */
        public Builder b() {
            return this;
        }

        /** With the personalized option. */
        public Builder c() {
            return this;
        }

        /** Builds the form. */
        public ConsentForm a() {
            return new ConsentForm(this);
        }
    }
}
