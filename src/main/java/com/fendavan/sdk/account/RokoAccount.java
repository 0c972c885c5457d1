/*
 * Keeps the signed-in user's session with the backend in two places: the static mLoginData cache
 * and a JSON copy stored in Settings under KEY_LOGIN_DATA, with the session key held in
 * Settings.authSession. setUser and login POST credentials, and on success call saveLoginData,
 * then bindApplicationSession, then RokoLogger.updateEventActions. loadUserInfo fetches the
 * current user through the annotation-described API and can sign back in with the stored name or
 * saved password. logout sends DELETE and, through clearLoginData, wipes the cache, stored JSON,
 * session key and password file. Custom properties are changed on the cached user map and sent
 * back whole with PUT.
 */
package com.fendavan.sdk.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.account.model.LoginData;
import com.fendavan.sdk.account.model.User;
import com.fendavan.sdk.account.model.UserResponse;
import com.fendavan.sdk.analytics.Event;
import com.fendavan.sdk.analytics.RokoLogger;
import com.fendavan.sdk.http.Call;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.http.RokoHttp;
import com.fendavan.sdk.http.annotations.Body;
import com.fendavan.sdk.http.annotations.GET;
import com.fendavan.sdk.http.annotations.PUT;
import com.fendavan.sdk.http.callbacks.Callback;
import com.fendavan.sdk.http.callbacks.LogOnOnFailureCallback;
import com.fendavan.sdk.http.callbacks.OnSuccessCallback;
import com.fendavan.sdk.json.Json;
import com.fendavan.sdk.push.RokoPush;
import com.fendavan.sdk.referrals.ReferralProgram;
import com.fendavan.sdk.referrals.ReferredUser;
import com.fendavan.sdk.rokomobi.Settings;
import com.fendavan.sdk.tools.TimeUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RokoAccount {


	/**
	 * Success carries the parsed UserResponse; failure carries the raw Response.
	 */
	public interface UserResponseCallback extends Callback<UserResponse, Response>{}

	/**
	 * RokoHttp.client builds an implementation from these annotations, and each path is joined to
	 * apiUrl.
	 */
	interface RokoAccountAPI {
		@GET("/usersession/user")
		Call<UserResponse, Response> getUser();

		@PUT("/usersession/user/customProperties")
		Call<Response, Response> updateUserCustomProperties(@Body Map userAttrs);
	}

    private static final String TAG = "RokoAccount";

    /**
     * A null value is written here when saveLoginData gets null, which removes the entry.
     */
    static final String KEY_LOGIN_DATA = "loginData";

	@Deprecated
	static final String KEY_LAST_NAME = "lastUserName";
	/**
	 * Every getter checks this in-memory copy before parsing the stored JSON; clearLoginData
	 * resets it.
	 */
	static LoginData mLoginData;
	@Deprecated
	private static String lastName;
	private static RokoAccountAPI client;

	/**
	 * Built lazily on first use, so an apiUrl changed after that first call is not picked up.
	 */
	static RokoAccountAPI client() {
		if (client == null) {
			client = RokoHttp.client(RokoMobi.getSettings().apiUrl, RokoAccountAPI.class);
		}
		return client;
	}

    /**
     * Needs the SDK already started, because getInstance() without a context may return null.
     */
    public static void setUser(String userName) {
    	if (userName != null) {
	        setUser(RokoMobi.getInstance().getApplicationContext(), userName, null, null, null);
        }
    }
    
	public static void setUser(final Context ctx, String userName, String referralCode, String shareChannel, final ResponseCallback callback) {
        if (userName == null) {
            Log.e(TAG, "userName cannot be null");
            return;
        }
        // A user can only be set while there is no authSession. Otherwise the call returns without
        // calling either callback method.
        if (!anonymous()) {
            Log.w(TAG, "you need to make the logout()");
            return;
        }

        String url = RokoMobi.getSettings().apiUrl + "/usersession/setUserCmd?resolve=referralProgram";

        JSONObject userData = new JSONObject();
        // org.json put with a null value removes the key, so optional fields left null are left
        // out of the body.
        try {
            userData.put("UserName", userName);
            userData.put("ApplicationSessionUuid", RokoMobi.getSettings().getSessionId());
            if (referralCode != null) {
				userData.put("ReferralCode", referralCode);
			}
            if (shareChannel != null) {
            	userData.put("RokoShareChannel", shareChannel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RokoHttp.POST(url, new HashMap(), userData.toString(), new ResponseCallback() {
            @Override
            public void success(Response data) {
                LoginData loginData = Json.parse(data.body, LoginData.class);
                // A reply that parses but is not a success changes no state and calls neither
                // callback method.
                if (loginData != null && loginData.isSuccess()) {
                	// Saving first sets authSession, which the bind request, the event action
                	// refresh and push registration that follow all run under.
                	saveLoginData(ctx, loginData);
                    bindApplicationSession(ctx, null);
                    
                    // This returns the user object inside mLoginData just saved, so the assignment
                    // changes the cached user in place. The copy happens only when that user has a
                    // referral code.
                    User loginUser = getLoginUser(ctx);
                    if (loginUser != null && loginUser.referralCode != null) {
                        loginUser.referralProgram = loginData.data.referralProgram;
                    }
                    RokoLogger.updateEventActions();
                    
                    if (callback != null) {
                    	callback.success(data);
                    }
                    
                    // getInstance(ctx) starts the SDK if needed; the token read may be null.
                    RokoPush.register(ctx, RokoMobi.getInstance(ctx).settings.getString("deviceToken", null));
                }
            }

            @Override
            public void failure(Response data) {
                Log.e(TAG, "setUser error: " + data.toString());
                if (callback != null) {
                	callback.failure(data);
                }
            }
        }, false);
		 

    }

	public static void setUserCustomProperty(final String propertyName, final Object propertyValue) {

		setUserCustomProperty(propertyName, propertyValue, null);
	}

	/**
	 * On success with user data, mLoginData is replaced by a LoginData holding only that user. It
	 * is not saved to Settings and has no session key.
	 */
	public static void loadUserInfo(final UserResponseCallback userResponseCallback){
		client().getUser()
				.onSuccess(new OnSuccessCallback<UserResponse>() {
					@Override
					public void success(UserResponse data) {
						if (data.data != null) {
							LoginData loginData = new LoginData();
							loginData.data = loginData.new Data();
							loginData.data.user = data.data;
							mLoginData = loginData;
							// Example: authSession is empty and the server returns userType
							// "registered". If a saved password exists, login runs with the user's
							// name; otherwise setUser(name) runs. An "anonymous" user is never
							// signed in again this way.
							if (TextUtils.isEmpty(RokoMobi.getSettings().authSession) && !"anonymous".equals(data.data.userType)) {
								String login = mLoginData.data.user.name;
								String password = getLastPassword();
								if (password == null) {
									setUser(login);
								} else {
									login(RokoMobi.getInstance(), login, password, null);
								}
							}
						}
						if (userResponseCallback != null) {
							userResponseCallback.success(data);
						}
					}
				})
				.onFailure(new LogOnOnFailureCallback(TAG) {
					@Override
					public void failure(Response data) {
						super.failure(data);
						if (userResponseCallback != null) {
							userResponseCallback.failure(data);
						}
					}
				});
	}

    /**
     * Reads the file named device id plus "p" in the app files directory, which login writes and
     * logout deletes. It returns null if the file is missing or cannot be read, and otherwise
     * Base64-decodes the bytes as UTF-8.
     */
    private static String getLastPassword() {
        File file = new File(RokoMobi.getInstance().getFilesDir(), RokoMobi.getSettings().getDeviceId() + "p");
        if (!file.exists()) return null;
        String password = "";
        // The whole file is read in one buffer sized from its length.
        byte[] bytes = new byte[(int) file.length()];
        try {
            DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            dis.readFully(bytes);
            dis.close();
            password = new String(Base64.decode(bytes, Base64.DEFAULT), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            password = null;
        }
        return password;
    }
	
	public static void setUserCustomProperty(final String propertyName, final Object propertyValue, final ResponseCallback callback) {
		User user = getLoginUser();
		if (user == null) {
			// With no cached user, the user is fetched first. If the reply has no user data,
			// neither callback method is called.
			loadUserInfo(new UserResponseCallback() {
				@Override
				public void success(UserResponse data) {
					if(data.data != null){
						// A user without custom properties gets this one as the first.
						if (data.data.customProperties == null) {
							data.data.customProperties = new HashMap();
						}
						data.data.customProperties.put(propertyName, propertyValue);
						updateUserCustomProperties(data.data.customProperties, callback);
					}
				}

				@Override
				public void failure(Response data) {
					if (callback != null) {
						callback.failure(data);
					}
				}
			});
		} else {
			// On the cached path a null value is stored as an empty string; the fetched path above
			// stores it as given.
			if (propertyValue == null) {
				user.customProperties.put(propertyName, "");
			} else {
				user.customProperties.put(propertyName, propertyValue);
			}

			updateUserCustomProperties(user.customProperties, callback);
		}
		
	}

	/**
	 * The whole map is sent, not just the changed key, so the server receives every property each
	 * time.
	 */
	private static void updateUserCustomProperties(Map customProperties, final ResponseCallback callback){
		client().updateUserCustomProperties(customProperties)
				.onSuccess(new OnSuccessCallback<Response>() {
					@Override
					public void success(Response data) {
						Log.i(TAG, "setUserCustomProperty success: " + data.body);
						if (callback != null) {
							callback.success(data);
						}
					}
				})
				.onFailure(new LogOnOnFailureCallback(TAG) {
					@Override
					public void failure(Response data) {
						super.failure(data);
						if (callback != null) {
							callback.failure(data);
						}
					}
				});
	}

    /**
     * Stores the password file only after a successful login; the caller's success callback runs
     * after that write, even if the write failed.
     */
    public static void login(final Context ctx, String login, final String password, final ResponseCallback callback) {
        String url = RokoMobi.getSettings().apiUrl + "/usersession";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("login", login);
            jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RokoHttp.POST(url, new HashMap(), jsonObject.toString(), new ResponseCallback() {
            @Override
            public void success(Response data) {
                Log.i(TAG, "Login success: " + data.body);
                LoginData loginData = Json.parse(data.body, LoginData.class);
                // A reply without a successful login keeps the stored session and counts as a
                // failure.
                if (loginData == null || loginData.data == null || !loginData.isSuccess()) {
                    // Calls this anonymous class's own failure, which forwards to the caller's
                    // callback.
                    failure(data);
                    return;
                }
                saveLoginData(loginData);
                bindApplicationSession(null);
                RokoLogger.updateEventActions();
                File file = new File(ctx.getFilesDir(), RokoMobi.getSettings().getDeviceId() + "p");
                try {
                    FileWriter writer = new FileWriter(file);
                    // Base64 here matches the decode in getLastPassword.
                    writer.write(Base64.encodeToString(password.getBytes("UTF-8"), Base64.DEFAULT));
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (callback != null) {
                	callback.success(data);
                }
            }

            @Override
            public void failure(Response data) {
                if (callback != null) {
                    callback.failure(data);
                }
            }
        });
    }

	/**
	 * Stores no login data and starts no session; only the event actions are refreshed on success.
	 */
	public static void register(String username, String password, String email, String referralCode, final ResponseCallback callback) {
		String url = RokoMobi.getSettings().apiUrl + "/users/actions/register";

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("username", username);
			jsonObject.put("password", password);
			jsonObject.put("email", email);
			jsonObject.put("referralCode", referralCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		RokoHttp.POST(url, new HashMap(), jsonObject.toString(), new ResponseCallback() {
			@Override
			public void success(Response data) {
				RokoLogger.updateEventActions();
				if (callback != null) {
					callback.success(data);
				}
			}

			@Override
			public void failure(Response data) {
				Log.i(TAG, "Register failure: " + data.code);
				if (callback != null) {
					callback.failure(data);
				}
			}
		});
	}

	@Deprecated
    public static void saveLoginData(final Context ctx, final LoginData data) {
		saveLoginData(data);
	}

	/**
	 * Clears authSession and the expiry first, so passing null leaves no session. data.data is
	 * read without a check, so any non-null LoginData passed in needs its data set.
	 */
	public static void saveLoginData(final LoginData data) {
		mLoginData = data;
        RokoMobi.getSettings().authSession = null;
        RokoMobi.getSettings().sessionExpirationDate = null;

		String dataAsJson = null;
		if (data != null) {
			
			RokoMobi.getSettings().currentDate = data.data.currentDate;
			// The offset is local time minus server time. Example: local 1500 and server
			// currentDate 1000 give 500, so a server expiry of 10000 is stored as 10500 on the
			// device clock.
			RokoMobi.getSettings().serverClientTimeDiff = TimeUtils.toUTC(System.currentTimeMillis()) - TimeUtils.toUTC(data.data.currentDate);
			RokoMobi.getSettings().authSession = data.data.sessionKey;
			RokoMobi.getSettings().sessionExpirationDate = data.data.sessionExpirationDate + RokoMobi.getSettings().serverClientTimeDiff;

			dataAsJson = Json.serialize(data);		
		}
		
		// apply() writes in the background, and putString with null removes the key.
		RokoMobi.getSettings().edit().putString(KEY_LOGIN_DATA, dataAsJson).apply();
	}

	@Deprecated
    private static LoginData getLoginData(Context ctx) {
        if (mLoginData != null) return mLoginData;

		String dataAsJson = RokoMobi.getSettings().getString(KEY_LOGIN_DATA, null);
        return Json.parse(dataAsJson, LoginData.class);
    }

	/**
	 * The parsed result is not put back into mLoginData, so each call parses again until
	 * saveLoginData runs.
	 */
	private static LoginData getLoginData() {
		if (mLoginData != null) return mLoginData;

		String dataAsJson = RokoMobi.getSettings().getString(KEY_LOGIN_DATA, null);
		return Json.parse(dataAsJson, LoginData.class);
	}

	@Deprecated
	public static void saveReferringUser(Context context, ReferredUser referringUser) {
		LoginData loginData = getLoginData(context);
		if (loginData != null) {
			User user = loginData.data.user;
			if (user != null) {
				if (user.referralProgram == null) {
					user.referralProgram = new ReferralProgram();
				}
				user.referralProgram.referringUser = referringUser;
			}
			loginData.data.user = user;
			if (loginData.data.referralProgram == null) {
				loginData.data.referralProgram = new ReferralProgram();
			}
			loginData.data.referralProgram.referringUser = referringUser;
			RokoAccount.saveLoginData(context, loginData);
			
		}
	}

	/**
	 * Sets the referring user both on the user's own referralProgram and on the top-level one,
	 * creating either if missing. It then saves through saveLoginData, which works out the session
	 * fields again from this data.
	 */
	public static void saveReferringUser(ReferredUser referringUser) {
		LoginData loginData = getLoginData();
		if (loginData != null) {
			User user = loginData.data.user;
			if (user != null) {
				if (user.referralProgram == null) {
					user.referralProgram = new ReferralProgram();
				}
				user.referralProgram.referringUser = referringUser;
			}
			loginData.data.user = user;
			if (loginData.data.referralProgram == null) {
				loginData.data.referralProgram = new ReferralProgram();
			}
			loginData.data.referralProgram.referringUser = referringUser;
			RokoAccount.saveLoginData(loginData);

		}
	}

	@Deprecated
    public static User getLoginUser(Context ctx) {
		if (mLoginData != null) {
			return mLoginData.data.user;
		}

        String loginDataAsString = RokoMobi.getSettings().getString(KEY_LOGIN_DATA, null);
        if (loginDataAsString == null) {
            return null;
        }
        LoginData data = Json.parse(loginDataAsString, LoginData.class);
        if (data != null && data.data != null) {
            return data.data.user;
        }
        return null;
    }

	/**
	 * A cached mLoginData is trusted to have data set; stored JSON is checked for missing data
	 * before use.
	 */
	public static User getLoginUser() {
		if (mLoginData != null) {
			return mLoginData.data.user;
		}

		String loginDataAsString = RokoMobi.getSettings().getString(KEY_LOGIN_DATA, null);
		if (loginDataAsString == null) {
			return null;
		}
		LoginData data = Json.parse(loginDataAsString, LoginData.class);
		if (data != null && data.data != null) {
			return data.data.user;
		}
		return null;
	}

	@Deprecated
    public static void bindApplicationSession(Context ctx, final ResponseCallback callback) {
        String url = RokoMobi.getSettings().apiUrl + "/usersession/actions/bindApplicationSession";

        JSONObject requestBody = new JSONObject();
        if (lastName != null && !lastName.equals(getLastUserName())) {
            RokoMobi.getSettings().setSessionId();
        }

        try {
            requestBody.put("applicationSessionUUID", RokoMobi.getSettings().getSessionId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RokoHttp.POST(url, new HashMap(), requestBody.toString(), new ResponseCallback() {
            @Override
            public void success(Response data) {}

            @Override
            public void failure(Response data) {}
        });

    }

	/**
	 * Sends the current analytics session id so the server links it to the signed-in session.
	 */
	public static void bindApplicationSession(final ResponseCallback callback) {
		String url = RokoMobi.getSettings().apiUrl + "/usersession/actions/bindApplicationSession";

		JSONObject requestBody = new JSONObject();
		try {
			requestBody.put("applicationSessionUUID", RokoMobi.getSettings().getSessionId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		RokoHttp.POST(url, new HashMap(), requestBody.toString(), new ResponseCallback() {
			@Override
			public void success(Response data) {
				if (callback != null) {
					callback.success(data);
				}
			}

			@Override
			public void failure(Response data) {
				if (callback != null) {
					callback.failure(data);
				}
			}
		});
	}

	@Deprecated
    public static void logout(final Context ctx, final ResponseCallback callback) {
		logout(callback);
	}

	public static void logout() {
		logout(null);
	}

	/**
	 * On a success with a body, local sign-out runs and the caller gets success. A success with no
	 * body does nothing and calls no callback.
	 */
	public static void logout(final ResponseCallback callback) {
        String url = RokoMobi.getSettings().apiUrl + "/usersession";

        RokoHttp.DELETE(url, new HashMap(), new ResponseCallback() {
            @Override
            public void success(Response data) {
                if (data != null && data.body != null) {
                    File file = new File(RokoMobi.getInstance().getFilesDir(), RokoMobi.getSettings().getDeviceId() + "p");
                    file.delete();
                    RokoAccount.clearLoginData();
                    RokoAccount.clearInstabotLimit();
                    RokoLogger.addEvents(new Event("_ROKO.Inactive User"));
                    RokoLogger.updateEventActions();

                    if (callback != null) {
                    	callback.success(data);
                    }
                }
            }

            @Override
            public void failure(Response data) {

                // Example: 401 divided by 100 is 4, so the user is signed out locally and the
                // caller gets success. A 500 gives 5, so local state is kept and the caller gets
                // failure.
                if (data.code / 100 == 4) {
                    File file = new File(RokoMobi.getInstance().getFilesDir(), RokoMobi.getSettings().getDeviceId() + "p");
                    file.delete();
                    RokoAccount.clearLoginData();
                    RokoAccount.clearInstabotLimit();
                    RokoLogger.addEvents(new Event("_ROKO.Inactive User"));
                    RokoLogger.updateEventActions();

                    if (callback != null) {
                    	callback.success(data);
                    }
                } else {
                    if (callback != null) {
                        callback.failure(data);
                    }
                }


            }
        });

    }

    /**
     * Collects every preference key that starts with "instabot_counter_", then applies all
     * removals in one edit.
     */
    private static void clearInstabotLimit() {
		Settings settings = RokoMobi.getSettings();
		SharedPreferences.Editor editor = settings.edit();
		for (Map.Entry<String, ?> values : settings.getAll().entrySet()) {
			if (values.getKey().startsWith("instabot_counter_")) {
				editor.remove(values.getKey());
			}
		}
		editor.apply();
	}

    /**
     * True before the SDK has settings and whenever no session key is held.
     */
    public static Boolean anonymous() {
        return RokoMobi.getSettings() == null || RokoMobi.getSettings().authSession == null;

    }

	@Deprecated
    public static String getLastUserName() {
		return RokoMobi.getSettings().getString(KEY_LAST_NAME, null);
	}

	public static String getUserName() {
		final User loginUser = getLoginUser();
		return loginUser !=  null ? loginUser.name : null;
	}

	/**
	 * Resets the cache, the stored JSON and the session key, and then calls setSessionId() on
	 * Settings.
	 */
	static void clearLoginData() {
		mLoginData = null;
		RokoMobi.getSettings().remove(KEY_LOGIN_DATA);
		RokoMobi.getSettings().authSession = null;
		RokoMobi.getSettings().setSessionId();
	}
}
