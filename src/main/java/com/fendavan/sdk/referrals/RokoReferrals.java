/*
 * Static entry points for the referral API: each method builds a call on a lazily created
 * ReferralAPI client and hooks the caller's callback to it. Some methods turn failures into a text
 * message, while loadInfo and the three-argument redeem also write results into the logged-in
 * account before calling back. The shared client is built on first use from the API URL in
 * RokoMobi settings, so those settings must be in place before any method here runs.
 */
package com.fendavan.sdk.referrals;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.account.RokoAccount;
import com.fendavan.sdk.base.BaseResponse;
import com.fendavan.sdk.http.Call;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.RokoHttp;
import com.fendavan.sdk.http.annotations.GET;
import com.fendavan.sdk.http.annotations.POST;
import com.fendavan.sdk.http.annotations.Path;
import com.fendavan.sdk.http.callbacks.Callback;
import com.fendavan.sdk.http.callbacks.OnFailureCallback;
import com.fendavan.sdk.http.callbacks.OnSuccessCallback;

public class RokoReferrals {

    /**
     * Cached client shared by every method; client() sets it once and never replaces it, so a
     * later change to apiUrl is not picked up.
     */
    private static ReferralAPI referralAPI;

    /**
     * Wraps the list call's callback and turns the error Response into a string, so an error with
     * code 404 reaches the caller as failure code: 404. With a null callback the call is built but
     * nothing is subscribed to it.
     */
    public static void loadReferralDiscountsList(final OnLoadReferralDiscountsList callback) {
        Call<ResponseActivatedDiscountsList, Response> call = client().loadReferralDiscountsList();
        if(callback != null) {
            call.subscribe(new Callback<ResponseActivatedDiscountsList, Response>() {
                @Override
                public void success(ResponseActivatedDiscountsList response) {
                    callback.success(response);
                }

                @Override
                public void failure(Response error) {
                    callback.failure("failure code: " + error.code);
                }
            });
        }
    }

    /**
     * Posts the set-used command for the given discount id; a failure reaches the caller as the
     * failure code text, as in loadReferralDiscountsList.
     */
    public static void markReferralDiscountAsUsed(long discountId, final OnMarkReferralDiscountAsUsed callback) {
        Call<BaseResponse, Response> call = client().markReferralDiscountAsUsed(discountId);
        if(callback != null) {
            call.subscribe(new Callback<BaseResponse, Response>() {
                @Override
                public void success(BaseResponse response) {
                    callback.success(response);
                }
                @Override
                public void failure(Response error) {
                    callback.failure("failure code: " + error.code);
                }
            });
        }
    }

    /**
     * Looks up incentive details for a referral code; the code is bound to the {code} segment of
     * the URL template.
     */
    public static void loadDiscountInfoWithCode(String referralCode, final OnLoadDiscountInfoWithCode callback) {
        Call<ResponseDiscount, Response> call = client().loadDiscountInfoWithCode(referralCode);
        if(callback != null) {
            call.subscribe(new Callback<ResponseDiscount, Response>() {
                @Override
                public void success(ResponseDiscount response) {
                    callback.success(response);
                }

                @Override
                public void failure(Response error) {
                    callback.failure("failure code: " + error.code);
                }
            });
        }
    }

    /**
     * Posts the activate command for a referral code; on success the payload carries the activated
     * discount's objectId.
     */
    public static void activateDiscountWithCode(String referralCode, final OnActivateDiscountWithCode callback) {
        Call<ResponseActivatedDiscount, Response> call = client().activateDiscountWithCode(referralCode);
        if(callback != null) {
            call.subscribe(new Callback<ResponseActivatedDiscount, Response>() {
                @Override
                public void success(ResponseActivatedDiscount response) {
                    callback.success(response);
                }

                @Override
                public void failure(Response error) {
                    callback.failure("failure code: " + error.code);
                }
            });
        }
    }

    /**
     * Posts the complete command for a referral code; the same rules for a null callback and for
     * the error string apply as in the methods above.
     */
    public static void completeDiscountWithCode(String referralCode, final OnCompleteDiscountWithCode callback) {
        Call<ResponseCompletedDiscount, Response> call = client().completeDiscountWithCode(referralCode);
        if(callback != null) {
            call.subscribe(new Callback<ResponseCompletedDiscount, Response>() {
                @Override
                public void success(ResponseCompletedDiscount response) {
                    callback.success(response);
                }

                @Override
                public void failure(Response error) {
                    callback.failure("failure code: " + error.code);
                }
            });
        }
    }

    /**
     * Unlike the earlier methods, a failure passes the raw Response through, and the callback is
     * checked after the call is built, returning early so nothing subscribes.
     */
    public static void loadInfo(String referralCode, boolean activeOnly, boolean unusedOnly, final OnGetReferralDiscountInfo callback) {
        Call<ResponseGetReferralDiscountInfo, Response> loadInfoCall = client().loadInfo(referralCode, activeOnly, unusedOnly);
        if(callback == null) {
            return;
        }
        loadInfoCall.subscribe(new Callback<ResponseGetReferralDiscountInfo, Response>() {
            @Override
            public void success(ResponseGetReferralDiscountInfo response) {
                // Only a response without errorMessage replaces the logged-in user's
                // referralProgram; with an error message the account keeps its old program and the
                // caller still gets success.
                if (response.data.errorMessage == null) {
                    RokoAccount.getLoginUser(RokoMobi.getInstance().getApplicationContext()).referralProgram = response.data.referralProgram;
                }
                callback.success(response);
            }

            @Override
            public void failure(Response error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Redeems without issuing a reward by sending false for the hasReward placeholder. This
     * overload registers separate success and failure handlers and, unlike the three-argument one,
     * does not save the returned referring user.
     */
    public static void redeemReferralDiscount(long discountId, final OnRedeemReferralDiscount callback) {
        Call<ResponseRedeemReferralDiscount, Response> call = client().redeemReferralDiscount(discountId, false);
        if(callback != null) {
            call.onSuccess(new OnSuccessCallback<ResponseRedeemReferralDiscount>() {
                @Override
                public void success(ResponseRedeemReferralDiscount response) {
                    callback.success(response);
                }
            }).onFailure(new OnFailureCallback<Response>() {
                @Override
                public void failure(Response error) {
                    callback.failure(error);
                }
            });
        }
    }

    /**
     * Always subscribes, even with a null callback, so on success response.data is passed to
     * RokoAccount.saveReferringUser whether or not anyone listens; the callback is checked only
     * before forwarding.
     */
    public static void redeemReferralDiscount(long discountId, boolean issueReward, final OnRedeemReferralDiscount callback) {
        client().redeemReferralDiscount(discountId, issueReward).subscribe(new Callback<ResponseRedeemReferralDiscount, Response>() {
            @Override
            public void success(ResponseRedeemReferralDiscount response) {
                RokoAccount.saveReferringUser(RokoMobi.getInstance(), response.data);
                if (callback != null) {
                    callback.success(response);
                }
            }
            @Override
            public void failure(Response error) {
                if (callback != null) {
                    callback.failure(error);
                }
            }
        });
    }

    /**
     * Passes the caller's callback straight to the call, so its types must match the call's result
     * and error types; limit and offset fill the limit and skip placeholders.
     */
    public static void referredUsersList(int limit, int offset, boolean totalCount, OnLoadReferredUsersList callback) {
        client().loadReferredUsers(limit, offset, totalCount).subscribe(callback);
    }

    /**
     * Same as the four-argument form with totalCount false.
     */
    public static void referredUsersList(int limit, int offset, OnLoadReferredUsersList callback) {
        referredUsersList(limit, offset, false, callback);
    }

    /**
     * Starts at offset 0 without a total count; referredUsersList(20, cb) asks for the first 20
     * users.
     */
    public static void referredUsersList(int limit, OnLoadReferredUsersList callback) {
        referredUsersList(limit, 0, false, callback);
    }

    /**
     * Asks for up to Integer.MAX_VALUE - 1 users from offset 0, without a total count.
     */
    public static void referredUsersList(OnLoadReferredUsersList callback) {
        referredUsersList(Integer.MAX_VALUE - 1, 0, false, callback);
    }

    //<editor-fold desc="Callbacks">
    public interface OnLoadReferralDiscountsList extends Callback<ResponseActivatedDiscountsList, String> {}
    /**
     * Like the list callback above, this and the next three String-typed callbacks receive the
     * failure code text built in this class.
     */
    public interface OnMarkReferralDiscountAsUsed extends Callback<BaseResponse, String> {}
    public interface OnLoadDiscountInfoWithCode extends Callback<ResponseDiscount, String> {}
    public interface OnActivateDiscountWithCode extends Callback<ResponseActivatedDiscount, String> {}
    public interface OnCompleteDiscountWithCode extends Callback<ResponseCompletedDiscount, String> {}
    /**
     * From here down the error type is Response: these callbacks get the raw error, and several
     * are passed straight to subscribe.
     */
    public interface OnGetReferralDiscountInfo extends Callback<ResponseGetReferralDiscountInfo, Response> {}
    /**
     * Typed with BaseResponse, so success receives a ResponseRedeemReferralDiscount through its
     * base type.
     */
    public interface OnRedeemReferralDiscount extends Callback<BaseResponse, Response> {}
    public interface OnLoadReferredUsersList extends Callback<ResponseReferredUsersList, Response> {}
    public interface OnIssueReferralReward extends Callback<BaseResponse, Response> {}
    public interface OnGetReferralRewardList extends Callback<ResponseGetReferralRewardList, Response> {}
    public interface OnRedeemReferralReward extends Callback<BaseResponse, Response> {}
    //</editor-fold desc="Callbacks">

    public static void issueReferralReward(long discountId, OnIssueReferralReward callback) {
        // Posts the issue-reward command for a discount and hands the caller's callback straight
        // to the call.
        client().issueReferralReward(discountId).subscribe(callback);
    }

    public static void loadReferralRewardList(boolean activeOnly, boolean unusedOnly, OnGetReferralRewardList callback) {
        // The two flags fill the activeOnly and unusedOnly query placeholders of the rewards URL.
        client().loadReferralRewardList(activeOnly, unusedOnly).subscribe(callback);
    }

    public static void redeemReferralReward(long rewardId, OnRedeemReferralReward callback) {
        // Posts the redeem-reward command for a reward id and passes the callback through
        // unchanged.
        client().redeemReferralReward(rewardId).subscribe(callback);
    }

    /**
     * Builds the client on first use from RokoMobi settings and returns the cached one afterwards.
     */
    private static ReferralAPI client() {
        if (referralAPI == null) {
            referralAPI = RokoHttp.client(RokoMobi.getSettings().apiUrl, ReferralAPI.class);
        }
        return referralAPI;
    }

    private interface ReferralAPI {
        @GET("/usersession/user/referral/rewards/?activeOnly={activeOnly}&unusedOnly={unusedOnly}")
        Call<ResponseGetReferralRewardList, Response> loadReferralRewardList(@Path("activeOnly") boolean activeOnly, @Path("unusedOnly") boolean unusedOnly);

        @POST("/usersession/user/referral/discounts/{discountId}/issueRewardCmd")
        Call<BaseResponse, Response> issueReferralReward(@Path("discountId") long discountId);

        @POST("/usersession/user/referral/rewards/{rewardId}/redeemRewardCmd")
        Call<BaseResponse, Response> redeemReferralReward(@Path("rewardId") long rewardId);

        //<editor-fold desc="Referral discounts list call">
        @GET("/referrals/discounts")
        Call<ResponseActivatedDiscountsList, Response> loadReferralDiscountsList();
        //</editor-fold desc="Referral discounts list call">

        //<editor-fold desc="Mark referral discount as used call">
        @POST("/referrals/discounts/{discountId}/setUsedCmd")
        Call<BaseResponse, Response> markReferralDiscountAsUsed(@Path("discountId") long discountId);
        //</editor-fold desc="Mark referral discount as used call">

        //<editor-fold desc="Load discount info with code call">
        @GET("/referrals/referralCodes/{code}")
        Call<ResponseDiscount, Response> loadDiscountInfoWithCode(@Path("code") String code);
        //</editor-fold desc="Load discount info with code call">

        //<editor-fold desc="Activate discount with code call">
        @POST("/referrals/referralCodes/{code}/activateReferralCmd")
        Call<ResponseActivatedDiscount, Response> activateDiscountWithCode(@Path("code") String code);
        //</editor-fold desc="Activate discount with code call">

        //<editor-fold desc="Complete discount with code call">
        @POST("/referrals/referralCodes/{code}/completeReferralCmd")
        Call<ResponseCompletedDiscount, Response> completeDiscountWithCode(@Path("code") String code);
        //</editor-fold desc="Complete discount with code call">

        //<editor-fold desc="Get referral discount info call">
        @POST("/usersession/user/referral/getDiscountCmd?referralCode={code}&activeOnly={activeOnly}&unusedOnly={unusedOnly}")
        Call<ResponseGetReferralDiscountInfo, Response> loadInfo(@Path("code") String code, @Path("activeOnly") boolean activeOnly, @Path("unusedOnly") boolean unusedOnly);
        //</editor-fold desc="Get referral discount info call">

        @POST("/usersession/user/referral/discounts/{discountId}/redeemDiscountCmd?issueReward={hasReward}")
        Call<ResponseRedeemReferralDiscount, Response> redeemReferralDiscount(@Path("discountId") long discountId, @Path("hasReward") boolean issueReward);

        /**
         * The offset argument fills the skip placeholder, and totalCount fills getTotalCount.
         */
        @GET("/usersession/user/referral/users?limit={limit}&skip={skip}&getTotalCount={totalCount}")
        Call<ResponseReferredUsersList, Response> loadReferredUsers(@Path("limit") int limit, @Path("skip") int skip, @Path("totalCount") boolean totalCount);
    }
}
