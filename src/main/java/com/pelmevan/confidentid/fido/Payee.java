/*
 * Plain data holder for a payee, with name, account, RT and phone number strings, getters and
 * setters, and no validation.
 */
package com.pelmevan.confidentid.fido;

public class Payee{

    String Name;
    String Account;
    String RT;
    String PhoneNo;

    public String getAccount() {
        return Account;
    }

    public String getName() {
        return Name;
    }

    public String getPhoneNo() {
        return PhoneNo;
    }

    public String getRT() {
        return RT;
    }

    public void setAccount(String account) {
        Account = account;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setPhoneNo(String phoneNo) {
        PhoneNo = phoneNo;
    }

    public void setRT(String RT) {
        this.RT = RT;
    }

    /**
     * String conversion shows only the name, which is null when unset.
     */
    @Override
    public String toString() {
        return Name;
    }
}
