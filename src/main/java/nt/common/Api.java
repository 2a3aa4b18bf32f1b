/*
 * Declares the Retrofit endpoints the app calls. Each method maps to an HTTP GET on a path
 * relative to the base URL of the Retrofit instance that creates it, and each @Query argument is
 * appended as a query-string pair. Calling a method only builds a Call; nothing is sent until the
 * caller runs execute or enqueue, and a Call can run once. List results are decoded into the
 * nt.Response types, while String results need a converter on that Retrofit instance that can
 * yield plain text.
 */
package nt.common;

import java.util.List;

import nt.Response.ResGetClientData;
import nt.Response.ResGetCumulativeData;
import nt.Response.ResGetDirection;
import nt.Response.ResGetHoldingData;
import nt.Response.ResGetNearAddress;
import nt.Response.ResGetNotificationData;
import nt.Response.ResGetTransactionData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface Api {

    @GET("SaveGCM")
    Call<String> SaveGCM(
            @Query("regid") String regid,
            @Query("mobileno") String mobileno,
            @Query("cid") String custId,
            @Query("type") String type,
            @Query("family") String family
    );

    /**
     * The login result arrives as a list of client records rather than one object, so a caller has
     * to handle an empty list.
     */
    @GET("CheckLogin")
    Call<List<ResGetClientData>> CheckLogin(
            @Query("Id") String Id,
            @Query("Password") String Password
    );

    @GET("GetBranch")
    Call<List<ResGetNearAddress>> GetNearAddress(
            @Query("Latitude") String Latitude,
            @Query("Longitude") String Longitude
    );

    @GET("CustomeSupport")
    Call<String> CustomeSupport(
            @Query("cid") String custId,
            @Query("Message") String Message
    );

    @GET("GetTransaction")
    Call<List<ResGetTransactionData>> getTransactionData(
            @Query("Ac_Code") String Ac_Code,
            @Query("FromDate") String FromDate,
            @Query("ToDate") String ToDate
    );

    @GET("GetNotificationByCID")
    Call<List<ResGetNotificationData>> NotificationList(@Query("cid") String cid);

    @GET("ChangePassword")
    Call<String> ChangePassword(
            @Query("cid") String cid,
            @Query("OldPassword") String OldPassword,
            @Query("NewPassword") String NewPassword
    );

    @GET("GetPassword")
    Call<String> GetPassword(
            @Query("cid") String cid,
            @Query("MobNo") String MobNo,
            @Query("Bank") String Bank
    );

    /**
     * The street argument is sent under the origin key, and unlike most calls here this returns a
     * single ResGetDirection rather than a list.
     */
    @GET("json")
    Call<ResGetDirection> GetDirection(
            @Query("origin") String street,
            @Query("destination") String destination,
            @Query("mode") String mode,
            @Query("key") String key
    );

    @GET("View_Cumulative")
    Call<List<ResGetCumulativeData>> getCumulativeData(
            @Query("CM_Family_Code") String CM_Family_Code
    );

    @GET("View_DP_Holding")
    Call<List<ResGetHoldingData>> getHoldingData(
            @Query("HLD_Ac_Code") String HLD_Ac_Code
    );
}
