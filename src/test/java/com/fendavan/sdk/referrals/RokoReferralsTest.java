/*
 * Runs referral flows with real logins: login logs out any current user, logs in by name and
 * returns that user's referral code, so switching users between steps decides who acts as referrer
 * or friend. Async calls get proxy callbacks that store their result in a map under a key, turning
 * a failure carrying a Response into "failure code: N"; result(key) waits for that key and removes
 * it. Random user names keep each run's referrer and friends apart from users of earlier runs.
 */
package com.fendavan.sdk.referrals;

import com.fendavan.sdk.SdkTestCase;
import com.fendavan.sdk.account.RokoAccount;
import com.fendavan.sdk.base.BaseResponse;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.stubs.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * One referral story: friends use a referrer's code, then the referrer sees them and the rewards.
 */
@RunWith(RobolectricTestRunner.class)
public class RokoReferralsTest extends SdkTestCase {

    /**
     * Keys such as activate and login are reused within a test, which works only because result
     * removes each entry as it reads it.
     */
    private final Map<String, Object> got = new ConcurrentHashMap<String, Object>();

    @Test
    public void friendLooksUpActivatesAndUsesTheReferrersCode() throws Exception {
        // A random suffix makes the referrer name unique to this run.
        String referrer = "referrer-" + UUID.randomUUID();
        String code = login(referrer);
        // The friend is now logged in, so the calls below act as the friend.
        login("friend-" + UUID.randomUUID());

        RokoReferrals.loadDiscountInfoWithCode(code, callback(RokoReferrals.OnLoadDiscountInfoWithCode.class, "info"));
        ResponseDiscount.Data info = ((ResponseDiscount) result("info")).data;
        assertEquals("Invite a friend", info.incentiveName);
        assertEquals(10, info.recipientDiscount.discountValue, 0);
        // The referrer in the code's info is the stub's user with that name.
        assertEquals(id(referrer), info.referrerUser.objectId);

        RokoReferrals.activateDiscountWithCode(code, callback(RokoReferrals.OnActivateDiscountWithCode.class, "activate"));
        long discount = ((ResponseActivatedDiscount) result("activate")).data.discount.objectId;
        // The same friend activating the same code a second time is refused with 400.
        RokoReferrals.activateDiscountWithCode(code, callback(RokoReferrals.OnActivateDiscountWithCode.class, "again"));
        assertEquals("failure code: 400", result("again"));
        RokoReferrals.loadReferralDiscountsList(callback(RokoReferrals.OnLoadReferralDiscountsList.class, "list"));
        ResponseActivatedDiscountsList.Data[] list = ((ResponseActivatedDiscountsList) result("list")).data;
        // Only the one successful activation is listed.
        assertEquals(1, list.length);
        assertEquals(discount, list[0].objectId);

        // loadInfo stores the program on the login user, and keeps it when none is found.
        RokoReferrals.loadInfo(code, true, true, callback(RokoReferrals.OnGetReferralDiscountInfo.class, "program"));
        // Only waited for; the effect checked is on the login user.
        result("program");
        ReferralProgram program = RokoAccount.getLoginUser().referralProgram;
        assertEquals(discount, program.discount.objectId);
        assertEquals(referrer, program.referringUser.userName);
        RokoReferrals.markReferralDiscountAsUsed(discount, callback(RokoReferrals.OnMarkReferralDiscountAsUsed.class, "used"));
        assertEquals("Success", ((BaseResponse) result("used")).apiStatusCode);
        RokoReferrals.loadInfo(code, false, true, callback(RokoReferrals.OnGetReferralDiscountInfo.class, "none"));
        assertEquals("No referral discount found", ((ResponseGetReferralDiscountInfo) result("none")).data.errorMessage);
        // assertSame: the very same ReferralProgram object stays on the user.
        assertSame(program, RokoAccount.getLoginUser().referralProgram);
    }

    @Test
    public void referrerIsRewardedForFriendsWhoCompleteAndRedeem() throws Exception {
        String referrer = "referrer-" + UUID.randomUUID();
        String code = login(referrer);
        String first = "friend-" + UUID.randomUUID();
        login(first);
        // The first friend activates the code, and a reward is issued for that discount.
        RokoReferrals.activateDiscountWithCode(code, callback(RokoReferrals.OnActivateDiscountWithCode.class, "activate"));
        long discount = ((ResponseActivatedDiscount) result("activate")).data.discount.objectId;
        RokoReferrals.issueReferralReward(discount, callback(RokoReferrals.OnIssueReferralReward.class, "issue"));
        assertEquals("Success", ((BaseResponse) result("issue")).apiStatusCode);

        String second = "friend-" + UUID.randomUUID();
        login(second);
        RokoReferrals.activateDiscountWithCode(code, callback(RokoReferrals.OnActivateDiscountWithCode.class, "activate"));
        discount = ((ResponseActivatedDiscount) result("activate")).data.discount.objectId;
        // The second friend completes the code they activated; the answer names that discount and
        // the referrer.
        RokoReferrals.completeDiscountWithCode(code, callback(RokoReferrals.OnCompleteDiscountWithCode.class, "complete"));
        ResponseCompletedDiscount complete = (ResponseCompletedDiscount) result("complete");
        ResponseCompletedDiscount.Data completed = complete.data;
        assertEquals(discount, completed.discount.objectId);
        assertEquals(id(referrer), completed.referrerUser.objectId);
        // The whole answer serializes, as its class declares.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(complete);
        // Redeeming saves who referred the user on the login data.
        RokoReferrals.redeemReferralDiscount(discount, false, callback(RokoReferrals.OnRedeemReferralDiscount.class, "redeem"));
        assertEquals(referrer, ((ResponseRedeemReferralDiscount) result("redeem")).data.userName);
        assertEquals(referrer, RokoAccount.getLoginUser().referralProgram.referringUser.userName);
        // The overload without the flag also refuses a second redeem of the same discount.
        RokoReferrals.redeemReferralDiscount(discount, callback(RokoReferrals.OnRedeemReferralDiscount.class, "again"));
        assertEquals("failure code: 400", result("again"));

        // Back as the referrer, to see the friends and rewards.
        login(referrer);
        RokoReferrals.referredUsersList(callback(RokoReferrals.OnLoadReferredUsersList.class, "all"));
        ReferredUser[] all = ((ResponseReferredUsersList) result("all")).data;
        assertEquals(2, all.length);
        // The first friend to use the code comes first.
        assertEquals(first, all[0].userName);
        // These arguments return one entry, the second friend, while totalCount still counts both.
        RokoReferrals.referredUsersList(1, 1, true, callback(RokoReferrals.OnLoadReferredUsersList.class, "page"));
        ResponseReferredUsersList page = (ResponseReferredUsersList) result("page");
        assertEquals(2, page.totalCount);
        assertEquals(second, page.data[0].userName);

        RokoReferrals.loadReferralRewardList(true, true, callback(RokoReferrals.OnGetReferralRewardList.class, "rewards"));
        Discount[] rewards = ((ResponseGetReferralRewardList) result("rewards")).data;
        // Two rewards; the first is worth 5.
        assertEquals(2, rewards.length);
        assertEquals(5, rewards[0].value, 0);
        RokoReferrals.redeemReferralReward(rewards[0].objectId, callback(RokoReferrals.OnRedeemReferralReward.class, "use"));
        assertEquals("Success", ((BaseResponse) result("use")).apiStatusCode);
        // After one is redeemed, this listing holds only the other.
        RokoReferrals.loadReferralRewardList(false, true, callback(RokoReferrals.OnGetReferralRewardList.class, "unused"));
        assertEquals(1, ((ResponseGetReferralRewardList) result("unused")).data.length);
    }

    private static long id(String userName) {
        // Reads the objectId the backend stub stores for that user name.
        return BackendStub.user(userName).get("objectId").getAsLong();
    }

    /** Logs the user in by name, after logging out whoever is in; returns their referral code. */
    private String login(String name) throws Exception {
        // One callback serves logout and setUser; waiting after each keeps logout's answer from
        // being taken as the login's.
        ResponseCallback done = callback(ResponseCallback.class, "login");
        // Logs out only when anonymous() is false.
        if (!RokoAccount.anonymous()) {
            RokoAccount.logout(done);
            result("login");
        }
        RokoAccount.setUser(app, name, null, null, done);
        result("login");
        return RokoAccount.getLoginUser().referralCode;
    }

    /** A callback of that type that hands success's argument, or "failure code: N", to result(key). */
    @SuppressWarnings("unchecked")
    private <T> T callback(Class<T> type, final String key) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // A failure whose argument is a Response becomes "failure code: " plus its code,
                // e.g. 400 gives "failure code: 400"; anything else is stored as given.
                Object value = args[0] instanceof Response && method.getName().equals("failure")
                        ? "failure code: " + ((Response) args[0]).code : args[0];
                got.put(key, value);
                return null;
            }
        });
    }

    private Object result(final String key) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got.containsKey(key);
            }
        });
        // Removing lets the same key be awaited again for the next call.
        return got.remove(key);
    }
}
