/*
 * Plain data holder for one client record: code, name, three address lines, email, phone numbers,
 * FCode, a status and Per. Fields are public and have getters only, so values arrive by direct
 * field assignment.
 */
package nt.Response;

public class ResGetClientData {

    public String CM_CD;
    public String CM_Name;
    public String CM_Add1;
    public String CM_Add2;
    public String CM_Add3;
    public String CM_Email;
    public String CM_Telephone;
    public String CM_Mobile;
    public String FCode;
    /**
     * Primitive int, so it reads 0 when never assigned.
     */
    public int Status;
    /**
     * Boxed Float, so it stays null when absent. Callers must check it before unboxing.
     */
    public Float Per;

    public String getCM_CD() {
        return CM_CD;
    }

    public String getCM_Name() {
        return CM_Name;
    }

    public String getCM_Add1() {
        return CM_Add1;
    }

    public String getCM_Add2() {
        return CM_Add2;
    }

    public String getCM_Add3() {
        return CM_Add3;
    }

    public String getCM_Email() {
        return CM_Email;
    }

    public String getCM_Telephone() {
        return CM_Telephone;
    }

    public String getCM_Mobile() {
        return CM_Mobile;
    }

    public String getFCode() {
        return FCode;
    }

    public int getStatus() {
        return Status;
    }

    public Float getPer() {
        return Per;
    }
}
