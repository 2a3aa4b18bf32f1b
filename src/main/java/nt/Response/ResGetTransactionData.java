/*
 * Data holder for one transaction line: account and ISIN codes, company, opening balance, bill
 * date, transaction number, descriptions, debit or credit flag, quantity, status, ISIN name and
 * account type. Fields are public with getters only, and most values stay text.
 */
package nt.Response;

public class ResGetTransactionData {

    public String Ac_Code;
    public String Isin_Code;
    public String Company;
    /**
     * Boxed Double, the only numeric amount here, so it may be null when absent and must be
     * checked before arithmetic.
     */
    public Double Opening_Bal;
    public String Bill_Date;
    public String TransactionNo;
    public String Description;
    public String Debit_Credit;
    /**
     * Quantity is text, so callers parse it before any arithmetic.
     */
    public String Qty;
    public String bt_description;
    /**
     * Primitive int, defaulting to 0 when unset.
     */
    public int Status;
    public String SC_ISIN_Name;
    public String td_ac_type;

    public String getTd_ac_type() {
        return td_ac_type;
    }

    public String getBt_description() {
        return bt_description;
    }

    public String getAc_Code() {
        return Ac_Code;
    }

    public String getIsin_Code() {
        return Isin_Code;
    }

    public String getCompany() {
        return Company;
    }

    public Double getOpening_Bal() {
        return Opening_Bal;
    }

    public String getBill_Date() {
        return Bill_Date;
    }

    public String getTransactionNo() {
        return TransactionNo;
    }

    public String getDescription() {
        return Description;
    }

    public String getDebit_Credit() {
        return Debit_Credit;
    }

    public String getQty() {
        return Qty;
    }

    public int getStatus() {
        return Status;
    }

    public String getSC_ISIN_Name() {
        return SC_ISIN_Name;
    }
}
