/* Stand-in for the Google API client for Android and the People API
 * (google-api-client-android, google-http-client-jackson2, google-api-services-people): they reach
 * Google's remote People service for the signed-in account, which is not reachable here, so a
 * request fails with an IOException as it would offline. */
package com.google.api.services.people.v1;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.people.v1.model.Person;

import java.io.IOException;

public class People {
    private People() {
    }

    public static final class Builder {
        public Builder(HttpTransport transport, JsonFactory jsonFactory, GoogleAccountCredential credential) {
        }

        public Builder setApplicationName(String name) {
            return this;
        }

        public People build() {
            return new People();
        }
    }

    public PeopleResource people() {
        return new PeopleResource();
    }

    public static final class PeopleResource {
        public Get get(String resourceName) {
            return new Get(resourceName);
        }

        public static final class Get {
            private final String resourceName;

            Get(String resourceName) {
                this.resourceName = resourceName;
            }

            public Get setPersonFields(String personFields) {
                return this;
            }

            public Person execute() throws IOException {
                throw new IOException("People service not reachable: " + resourceName);
            }
        }
    }
}
