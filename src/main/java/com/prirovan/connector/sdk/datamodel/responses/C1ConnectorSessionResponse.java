/*
 * Response holding a session, which in turn holds its id and a User that carries only an id; each
 * level offers getters only and no setters.
 */
package com.prirovan.connector.sdk.datamodel.responses;

public class C1ConnectorSessionResponse {
    private Session session;

    public Session getSession() {
        return session;
    }

    public static class Session {
        private String id;
        private User user;

        public String getId() {
            return id;
        }

        public User getUser() {
            return user;
        }
    }

    public static class User {
        private String id;

        public String getId() {
            return id;
        }
    }
}
