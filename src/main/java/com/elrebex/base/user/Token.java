/*
 * Holds the identifiers and access token that a third-party sign-in returns, as a value that can't
 * change once built. Callers fill a Token.Builder through its chained setters, in any order, and
 * build() copies every field once into the final fields. Any field never set stays null, or 0 for
 * expiresTime.
 */
package com.elrebex.base.user;

/**
 * 第三方平台授权得到的令牌
 */
public class Token {
    private final String unionid;
    private final String openId;
    private final String uid;
    private final String token;
    private final String refreshToken;
    private final long expiresTime;
    private final String source;

    /**
     * Only Builder calls this. The builder's values are read at build time, so later changes to
     * that builder leave a built Token as it is, and one builder can build several Tokens.
     */
    private Token(Builder builder) {
        unionid = builder.unionid;
        openId = builder.openId;
        uid = builder.uid;
        token = builder.token;
        refreshToken = builder.refreshToken;
        expiresTime = builder.expiresTime;
        source = builder.source;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getSource() {
        return source;
    }

    /**
     * Each setter returns the same builder so calls chain; setting a field twice keeps the last
     * value.
     */
    public static class Builder {
        private String unionid;
        private String openId;
        private String uid;
        private String token;
        private String refreshToken;
        private long expiresTime;
        private String source;

        public Builder unionid(String unionid) {
            this.unionid = unionid;
            return this;
        }

        public Builder openId(String openId) {
            this.openId = openId;
            return this;
        }

        public Builder uid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder refreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
            return this;
        }

        public Builder expiresTime(long expiresTime) {
            this.expiresTime = expiresTime;
            return this;
        }

        public Builder source(String source) {
            this.source = source;
            return this;
        }

        public Token build() {
            return new Token(this);
        }
    }
}
