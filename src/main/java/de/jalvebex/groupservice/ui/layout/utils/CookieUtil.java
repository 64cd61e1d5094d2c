/*
 * Reads and writes cookies through the request and response bound to the current Vaadin thread, so
 * both methods must run while a request is being handled.
 */
package de.jalvebex.groupservice.ui.layout.utils;

import com.vaadin.flow.server.VaadinService;

import jakarta.servlet.http.Cookie;

import java.util.Arrays;
import java.util.List;

public class CookieUtil {

    private CookieUtil() {

    }

    public final static void setCookie(String name, String value) {
        // 3840 seconds, that is 64 minutes, before the browser discards the cookie.
        int maxAge = 3840;
        Cookie myCookie = new Cookie(name, value);
        myCookie.setMaxAge(maxAge);
        myCookie.setSecure(true);
        // The context path scopes the cookie to the whole application and not only to the current
        // page.
        myCookie.setPath(VaadinService.getCurrentRequest().getContextPath());
        VaadinService.getCurrentResponse().addCookie(myCookie);
    }

    public static Cookie getCookie(String name) {
        Cookie[] cookies = VaadinService.getCurrentRequest().getCookies();
        // the request has no cookies at all
        if (cookies == null) {
            return null;
        }
        // When several cookies share the name, the first one in request order is returned.
        List<Cookie> resultList = Arrays.stream(cookies).filter(cookie -> name.equals(cookie.getName())).toList();
        if (resultList.isEmpty()) {
            return null;
        }
        return resultList.get(0);
    }
}
