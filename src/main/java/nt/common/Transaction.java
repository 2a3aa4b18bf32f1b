/*
 * Holds one transaction record as twelve text fields, exposed through getters and setters that
 * store and return values unchanged without parsing or checks. Dates, quantities and balances
 * therefore stay strings and may be null, so any arithmetic or date handling falls to the caller.
 * The fields are package-private, so code in nt.common can reach them without the accessors.
 */
package nt.common;

public class Transaction {
    /**
     * This field uses the bt_ prefix while the others use tr_ or td_. Each accessor name copies
     * its field name exactly, so renaming a field means renaming its accessors too.
     */
    String bt_description;
    String td_ac_type;
    String tr_closing_balance;
    String tr_company;
    String tr_date;
    String tr_description;
    String tr_isin;
    String tr_isin_name;
    /**
     * Opening, quantity and closing balance are separate strings, and nothing here checks that
     * they agree with one another.
     */
    String tr_opening;
    String tr_qty;
    String tr_transaction;
    String tr_type;

    public String getTd_ac_type() {
        return td_ac_type;
    }

    public void setTd_ac_type(String td_ac_type) {
        this.td_ac_type = td_ac_type;
    }

    public String getBt_description() {
        return bt_description;
    }

    public void setBt_description(String bt_description) {
        this.bt_description = bt_description;
    }

    public String getTr_closing_balance() {
        return tr_closing_balance;
    }

    public void setTr_closing_balance(String tr_closing_balance) {
        this.tr_closing_balance = tr_closing_balance;
    }

    public String getTr_type() {
        return tr_type;
    }

    public void setTr_type(String tr_type) {
        this.tr_type = tr_type;
    }

    public String getTr_opening() {
        return tr_opening;
    }

    public void setTr_opening(String tr_opening) {
        this.tr_opening = tr_opening;
    }

    public String getTr_qty() {
        return tr_qty;
    }

    public void setTr_qty(String tr_qty) {
        this.tr_qty = tr_qty;
    }

    public String getTr_isin() {
        return tr_isin;
    }

    public void setTr_isin(String tr_isin) {
        this.tr_isin = tr_isin;
    }

    public String getTr_company() {
        return tr_company;
    }

    public void setTr_company(String tr_company) {
        this.tr_company = tr_company;
    }

    public String getTr_description() {
        return tr_description;
    }

    public void setTr_description(String tr_description) {
        this.tr_description = tr_description;
    }

    public String getTr_date() {
        return tr_date;
    }

    public void setTr_date(String tr_date) {
        this.tr_date = tr_date;
    }

    public String getTr_transaction() {
        return tr_transaction;
    }

    public void setTr_transaction(String tr_transaction) {
        this.tr_transaction = tr_transaction;
    }

    public String getTr_isin_name() {
        return tr_isin_name;
    }

    public void setTr_isin_name(String tr_isin_name) {
        this.tr_isin_name = tr_isin_name;
    }
}
