/*
 * Keeps the current user and token in memory and in five private SharedPreferences files, and each
 * getter reloads a value from its file while the in-memory field is null (or, for the lists,
 * empty). login and storeToken also add the user or token to a history list that is written back
 * to its own file. logout and tokenDestroy clear only the current user or token file, so the
 * history lists and the user-info file survive them. Every method reaches state through getInst(),
 * so all calls share one instance's fields.
 */
package com.ixmenia.kuaibu.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.network.model.user.User;
import com.ixmenia.kuaibu.utils.ListUtil;
import com.ixmenia.kuaibu.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class GlobleCache {

	private static final String CACHE_USER = "cache_user";
	private static final String CACHE_USER_LIST = "cache_user_list";
	/**
	 * Names the token file and is also the key the token is stored under inside it (see storeToken
	 * and getToken).
	 */
	private static final String CACHE_USER_TOKEN = "cache_token";
	private static final String CACHE_USER_TOKEN_LIST = "cache_token_list";
	private static GlobleCache mCache;
	private User mUser;
	private String mToken;
	private List<User> mUserList;
	private List<String> mTokenList;
	private SharedPreferences mUserPrefs,mUserListPrefs,mCACHE_USER_TOKENPrefs,mCACHE_USER_TOKEN_LISTPrefs;
	/**
	 * Keys inside the user, user-list and token-list files.
	 */
	private static final String USER = "user",USER_LIST="user_list",TOKEN="token",TOKEN_LIST = "token_list";
	/**
	 * Login details and counters live in a fifth file, which logout and tokenDestroy leave alone.
	 */
	private static final String CACHE_USER_INFO = "cache_user_info";
	private static final String USER_MOBILE = "user_mobile",USER_PWD = "user_pwd",LAST_TIME = "last_time",BUYER_ORDER = "buyer_order",SELLER_ORDER = "seller_order";
	private SharedPreferences mUserInfoPrefs;

	/**
	 * Opens all five files through the application instance, so glApplication must exist before
	 * the first getInst() call.
	 */
	private GlobleCache() {

		mUserPrefs = glApplication.getInstance().getSharedPreferences(CACHE_USER, Context.MODE_PRIVATE);
		mUserListPrefs = glApplication.getInstance().getSharedPreferences(CACHE_USER_LIST, Context.MODE_PRIVATE);
		mCACHE_USER_TOKENPrefs = glApplication.getInstance().getSharedPreferences(CACHE_USER_TOKEN, Context.MODE_PRIVATE);
		mCACHE_USER_TOKEN_LISTPrefs = glApplication.getInstance().getSharedPreferences(CACHE_USER_TOKEN_LIST, Context.MODE_PRIVATE);
		mUserInfoPrefs = glApplication.getInstance().getSharedPreferences(CACHE_USER_INFO, Context.MODE_PRIVATE);
	}

	/**
	 * Lazy singleton, built on the first call and returned as is afterwards.
	 */
	public static GlobleCache getInst() {
		if (mCache == null)
			synchronized (GlobleCache.class) {
				mCache = new GlobleCache();
			}
		return mCache;
	}

	/**
	 * Clears only the current token, so the token list and user data stay.
	 */
	public void tokenDestroy(){
		getInst().mCACHE_USER_TOKENPrefs.edit().clear().commit();
		mToken=null;
	}

	/**
	 * A null or empty token is ignored. A token already in the list is moved to its end in memory.
	 * With [a, b], storing a gives [b, a]. A new token is appended and the list is saved.
	 */
	public void storeToken(String token) {

		if(!TextUtils.isEmpty(token)){
			getInst().mToken = token;
			SharedPreferencesUtils.putSimpleValue(getInst().mCACHE_USER_TOKENPrefs, CACHE_USER_TOKEN, token);

			String mToken=checkTokenIsExist(token);
			if(mToken==null) {	
				setTokenrList(token);
			}else {
				getTokenList().remove(mToken);
				getTokenList().add(token);
			}
		}

	}
	/**
	 * Reloads whenever the cached list is null or empty, falling back to a new empty ArrayList.
	 */
	public List<String> getTokenList(){
		if(ListUtil.isEmpty(getInst().mTokenList)){
			getInst().mTokenList=(List<String>) SharedPreferencesUtils.getObject(getInst().mCACHE_USER_TOKEN_LISTPrefs,TOKEN_LIST, new ArrayList<String>());
		}
		return getInst().mTokenList;
	}

	/**
	 * Appends without a duplicate check and rewrites the whole list, so callers check first, as
	 * storeToken does.
	 */
	public void setTokenrList(String token) {
		if(getInst().mTokenList==null){
			getInst().mTokenList=getInst().getTokenList();
		}
		getInst().mTokenList.add(token);
		SharedPreferencesUtils.putObject(getInst().mCACHE_USER_TOKEN_LISTPrefs,TOKEN_LIST, getInst().mTokenList);
	}

	/**
	 * Clears only the current user, so the user list and the user-info file are kept.
	 */
	public void logout() {
		getInst().mUserPrefs.edit().clear().commit();
		mUser=null;
	}
	/**
	 * Returns the stored equal string, or null when the list is empty or has no match.
	 */
	private String checkTokenIsExist(String token){
		if(!ListUtil.isEmpty(getInst().getTokenList())){
			for (String s:getInst().getTokenList()) {
				if(s!=null&&s.equals(token))
					return s;

			}
		}
		return null;
	}
	
	/**
	 * A null user is ignored. An equal user already in the list is swapped for the new object at
	 * the end. With [u1, u2], logging in u1' equal to u1 gives [u2, u1'], and the list is saved.
	 */
	public void login(User user) {


		if(user!=null) {
			getInst().mUser = user;
			SharedPreferencesUtils.putObject(getInst().mUserPrefs, USER, user);
			User mUser = checkUserIsExist(user);
			if (mUser == null) {
				setUserList(user);
			} else {
				getUserList().remove(mUser);
				getUserList().add(user);
				SharedPreferencesUtils.putObject(getInst().mUserListPrefs, USER_LIST, getInst().getUserList());
			}
		}


	}

	/**
	 * Returns null when nothing was stored or after logout.
	 */
	public User getUser() {
		if (getInst().mUser == null) {
			getInst().mUser = (User) SharedPreferencesUtils.getObject(getInst().mUserPrefs, USER, null);
		}
		return getInst().mUser;

	}
	public String getToken() {
		if (getInst().mToken == null) {
			getInst().mToken = (String) SharedPreferencesUtils.getSimpleValue(getInst().mCACHE_USER_TOKENPrefs, CACHE_USER_TOKEN, null);
		}
		return getInst().mToken;

	}
	/**
	 * Matches by User.equals, so what counts as the same user depends on that method.
	 */
	public User checkUserIsExist(User otherUser){
		if(!ListUtil.isEmpty(getInst().getUserList())){
			for (User user:getInst().getUserList()) {
				if(user.equals(otherUser))
					return user;

			}
		}
		return null;
	}


	public List<User> getUserList(){
		if(ListUtil.isEmpty(getInst().mUserList))
			getInst().mUserList=(List<User>) SharedPreferencesUtils.getObject(getInst().mUserListPrefs, USER_LIST, new ArrayList<User>());
		return getInst().mUserList;
	}

	/**
	 * Appends without a duplicate check; login checks before calling this.
	 */
	public void setUserList(User newUser) {
		if(getInst().mUserList==null){
			getInst().mUserList=getInst().getUserList();
		}
		getInst().mUserList.add(newUser);
		SharedPreferencesUtils.putObject(getInst().mUserListPrefs, USER_LIST, getInst().mUserList);
	}

	/**
	 * Mobile number of the last login, kept for the login form and for logging in again.
	 */
	public String getUserMobile() {
		return (String) SharedPreferencesUtils.getSimpleValue(getInst().mUserInfoPrefs, USER_MOBILE, null);
	}

	public void setUserMobile(String mobile) {
		SharedPreferencesUtils.putSimpleValue(getInst().mUserInfoPrefs, USER_MOBILE, mobile);
	}

	public String getUserPwd() {
		return (String) SharedPreferencesUtils.getSimpleValue(getInst().mUserInfoPrefs, USER_PWD, null);
	}

	public void setUserPwd(String pwd) {
		SharedPreferencesUtils.putSimpleValue(getInst().mUserInfoPrefs, USER_PWD, pwd);
	}

	/**
	 * Time of the last push-message poll, as the server gave it.
	 */
	public String getLastTime() {
		return (String) SharedPreferencesUtils.getSimpleValue(getInst().mUserInfoPrefs, LAST_TIME, null);
	}

	public void setLastTime(String lastTime) {
		SharedPreferencesUtils.putSimpleValue(getInst().mUserInfoPrefs, LAST_TIME, lastTime);
	}

	/**
	 * Unread order notices for the buyer side; 0 until one is stored.
	 */
	public int getBuyerOrder() {
		// The stored value is cast to Integer, and 0 is used when no count was saved.
		return (Integer) SharedPreferencesUtils.getSimpleValue(getInst().mUserInfoPrefs, BUYER_ORDER, 0);
	}

	public void setBuyerOrder(int count) {
		SharedPreferencesUtils.putSimpleValue(getInst().mUserInfoPrefs, BUYER_ORDER, count);
	}

	public int getSellerOrder() {
		return (Integer) SharedPreferencesUtils.getSimpleValue(getInst().mUserInfoPrefs, SELLER_ORDER, 0);
	}

	public void setSellerOrder(int count) {
		SharedPreferencesUtils.putSimpleValue(getInst().mUserInfoPrefs, SELLER_ORDER, count);
	}

}
