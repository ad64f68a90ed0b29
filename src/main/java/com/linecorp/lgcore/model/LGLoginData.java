/*
 * Immutable login state built with AutoValue, where every update method except updateProfile
 * returns a new instance that copies the unchanged fields. The profile is not stored in the
 * instance: it lives in the LGCore cache under a single key through LazyProfileLoadHelper, so
 * profile() on any instance returns whatever was saved last. Both create factories save a profile
 * to the cache before constructing, and updateProfile writes only to the cache and returns the
 * same instance.
 */
package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;
import com.linecorp.game.commons.android.Log;
import com.google.common.base.Function;
import com.google.gson.reflect.TypeToken;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.enums.LGLoginType;

import java.lang.reflect.Type;

import javax.annotation.Nullable;

import jp.line.android.sdk.model.Profile;

@AutoValue
public abstract class LGLoginData {

    /**
     * Gson type token for the generated implementation class, for deserializing straight into
     * AutoValue_LGLoginData.
     */
    public static Type type = new TypeToken<AutoValue_LGLoginData>() {
    }.getType();
    public static Class<AutoValue_LGLoginData> klass = AutoValue_LGLoginData.class;
    /**
     * Placeholder profile that create(phase) writes into the cache.
     */
    public static Profile __default_profile = new Profile("", "Unkwon Default User", "", "");

    /**
     * Wraps reads and writes of the cached profile in one static lock.
     */
    public static class LazyProfileLoadHelper {
        private static Object lock = new Object();

        public static Profile loadProfile() {
            synchronized (lock) {
                return LGCore.getCacheHelper().getData("LazyProfile", Profile.class);
            }
        }

        public static void saveProfile(Profile profile) {
            synchronized (lock) {
                LGCore.getCacheHelper().setData("LazyProfile", profile);
            }
        }

        /**
         * The lock is held across both the load and the save, so the transform runs as one
         * read-modify-write. The nested synchronized calls do not deadlock because Java monitors
         * are reentrant.
         */
        public static void withProfile(Function<Profile, Profile> transform) {
            synchronized (lock) {
                saveProfile(transform.apply(loadProfile()));
            }
        }
    }

    /**
     * Not an AutoValue property, so the profile is left out of equals, hashCode and the generated
     * fields. All instances share the same cached value.
     */
    public Profile profile(){
        return LazyProfileLoadHelper.loadProfile();
    }

    @Nullable
    public abstract Boolean authType();

    @Nullable
    public abstract String accessToken();

    @Nullable
    public abstract String verifyToken();

    public abstract Integer loginType();

    public abstract AppInfo appInfo();

    public abstract ServerAddress serverAddress();

    /**
     * The cast holds for instances from the factories and update methods here, because each of
     * them constructs AutoValue_LGLoginData.
     */
    public AutoValue_LGLoginData asImpl(){
        return (AutoValue_LGLoginData)this;
    }

    public static LGLoginData create(@Nullable Boolean auth,
                                     @Nullable String accessToken,
                                     @Nullable String verifyToken,
                                     Integer loginType,
                                     AppInfo appInfo,
                                     ServerAddress address,
                                     Profile profile) {

        // The profile is saved to the shared cache before the instance is built, because the
        // instance has no field for it.
        LazyProfileLoadHelper.saveProfile(profile);
        return new AutoValue_LGLoginData(auth,
                                         accessToken,
                                         verifyToken,
                                         loginType,
                                         appInfo,
                                         address);
    }

    /**
     * Builds a logged-out default: auth false, empty tokens, the UNKNOWN login type code, a fresh
     * AppInfo and a server address built from phase. It also replaces the cached profile with the
     * default one.
     */
    public static LGLoginData create(String phase){
        Log.i("LGLoginData","======[create]======. phase:"+phase);
        LazyProfileLoadHelper.saveProfile(LGLoginData.__default_profile);
        return new AutoValue_LGLoginData(false,
                                         "",
                                         "",
                                         LGLoginType.UNKNOWN.getCode(),
                                         new AppInfo(),
                                         new ServerAddress(phase));
    }

    public LGLoginData updateAppInfo(AppInfo appInfo) {
        Log.i("LGLoginData","======[updateAppInfo]======. appInfo:"+appInfo.toString());
        return new AutoValue_LGLoginData(authType(),
                                         accessToken(),
                                         verifyToken(),
                                         loginType(),
                                         appInfo,
                                         serverAddress());
    }

    public LGLoginData updateAuth(Boolean auth, String accessToken, String verifyToken, Integer loginType) {
        // Only the auth flag is logged; the tokens appear as a fixed placeholder.
        Log.i("LGLoginData","======[updateAuth]======. authType:"+auth+", accessToken:<hidden>, verifyToken:<hidden>");
        return new AutoValue_LGLoginData(auth,
                                         accessToken,
                                         verifyToken,
                                         loginType,
                                         appInfo(),
                                         serverAddress());
    }

    /**
     * Returns this because the change lives only in the cache, so every existing instance sees the
     * new profile too.
     */
    public LGLoginData updateProfile(Profile prof) {
        Log.i("LGLoginData","======[updateProfile]======. profile:"+prof.toString());
        LazyProfileLoadHelper.saveProfile(prof);
        return this;
    }

    public LGLoginData updateServerAddress(ServerAddress address) {
        Log.i("LGLoginData","======[updateServerAddress]======. serverAddress:"+address.toString());
        return new AutoValue_LGLoginData(authType(),
                                         accessToken(),
                                         verifyToken(),
                                         loginType(),
                                         appInfo(),
                                         address);
    }

    /**
     * Returns the raw implementation class as a Type, which serves the same purpose as the type
     * field.
     */
    public static Type typeToken() {
        return AutoValue_LGLoginData.class;
    }
}
