/*
 * Keeps one UserContext per thread in a static ThreadLocal, so code on that thread can set, read
 * and clear it.
 */
package com.syvitra.commons.context;

public class ThreadLocalContext {
  private static final  ThreadLocal<UserContext> userInfoContext = new ThreadLocal<UserContext>();

  public static UserContext getUserInfoContext(){
    return userInfoContext.get();
  }

  public static void setUserInfoContext(UserContext info){
    userInfoContext.set(info);
  }

  public static void unsetUserInfoContext(){
    // After removal, get returns null until set is called again on this thread.
    userInfoContext.remove();
  }
}
