package com.pelmevan.confidentid.fido;

/**
 * A biller the user pays: name, amount, cycle and start date (yyyyMMdd). It travels as Gson JSON in the
 * bill-pay transaction and comes back in the server's answer.
 */
public class BillPayItem {

    private String name;
    private String amount;
    private String cycle;
    private String startDate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCycle() {
        return cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
}
