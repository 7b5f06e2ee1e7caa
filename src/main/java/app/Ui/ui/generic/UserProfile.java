/*
 * Mutable holder for a user's connection settings: user name, password, host, SMS host and port,
 * outbound address and flag, and realm. Everything is read and written through public fields or
 * simple accessors, with no checks. The outbound address and the outbound flag are set through two
 * overloads of setOutBound, chosen by argument type. toString prints every field but masks the
 * password.
 */
package app.Ui.ui.generic;

public class UserProfile {

    public String userName;
    public String password;
    public String host;
    public String smsHost;
    /**
     * An int, so it reads as 0 until it is set, while the string fields start as null.
     */
    public int smsPort;
    public String outBound;
    public boolean isOutBound;
    public String realm;

    public String getHost() {
        return host;
    }

    public String getOutBound() {
        return outBound;
    }

    public String getPassword() {
        return password;
    }

    public String getRealm() {
        return realm;
    }

    public String getSmsHost() {

        return smsHost;

    }

    public int getSmsPort() {
        return smsPort;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isOutBound() {
        return isOutBound;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * The String overload sets only the outbound address.
     */
    public void setOutBound(String outBound) {
        this.outBound = outBound;
    }

    /**
     * The boolean overload sets only the isOutBound flag. Passing a String or a boolean picks a
     * different field, even though the method name is the same.
     */
    public void setOutBound(boolean isOutBound) {
        this.isOutBound = isOutBound;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public void setSmsHost(String smsHost) {
        this.smsHost = smsHost;
    }

    public void setSmsPort(int smsPort) {
        this.smsPort = smsPort;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }


    @Override
    public String toString() {
        // Lists every field in declaration order, the password masked; null fields show as "null".
        return new StringBuilder("UserProfile [userName=").append(userName).append(", password=******").append(", host=").append(host).append(", smsHost=").append(smsHost).append(", smsPort=").append(smsPort).append(", outBound=").append(outBound).append(", isOutBound=").append(isOutBound).append(", realm=").append(realm).append("]").toString();
    }
}
