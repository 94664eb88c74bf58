// Local replacement for the broadcaster's sign-in ("pass") service (pass.broadcast.example) and its
// web login page, for runs and tests on this machine. Users come from data.json through StubData,
// so the userToken it hands out is the token the ContentServer accepts.
package com.ixdenia.stub;

import java.io.IOException;
import java.util.Map;

import com.ixdenia.stub.StubData.User;

public class PassServer extends StubHttp {

    public static PassServer start(int port) throws IOException { return start(port, StubData.shared()); }

    public static PassServer start(int port, StubData data) throws IOException {
        PassServer s = new PassServer(data, port);
        s.startServing();
        return s;
    }

    private PassServer(StubData d, int port) throws IOException {
        super(d, port);
        // E28: {"email","password"} (JSON or form) -> {"jwt": "..."}; anything else 401.
        on("POST", "/users/sign-in/jwt", r -> {
            String email = r.field("email") != null ? r.field("email") : r.field("emailAddress");
            User u = d.userByLogin(email, r.field("password"));
            if (u == null) throw new HttpError(401, "invalid credentials");
            return obj("jwt", d.jwtFor(u));
        });
        // E29: the account behind a user token.
        on("GET", "/users/tokens/{}", r -> {
            User u = d.userByToken(r.group(1));
            if (u == null) throw new HttpError(404, "unknown token");
            return obj("data", obj("encryptedUserId", d.encryptedUserId(u), "token", u.token, "username", u.username,
                    "userId", u.userId, "emailAddress", u.email, "firstName", u.firstName, "lastName", u.lastName,
                    "postalCode", u.postalCode));
        });
        on("GET", "/login", r -> Reply.html(200, loginPage(r.query, null)));
        on("POST", "/login", r -> {
            Map<String, String> form = parseForm(r.body);
            User u = d.userByLogin(form.get("email"), form.get("password"));
            if (u == null) return Reply.html(200, loginPage(form, "Wrong email or password."));
            // The page does what it was opened for: next=follow or archive follows showId, next=playlist adds episodeId (and follows its show).
            String next = String.valueOf(form.get("next"));
            if (next.equals("follow") || next.equals("archive")) d.addFollow(u, Integer.parseInt(form.get("showId")));
            if (next.equals("playlist")) synchronized (d) {
                int episodeId = Integer.parseInt(form.get("episodeId"));
                if (u.entries.stream().noneMatch(p -> p.episodeId == episodeId)) d.addToPlaylist(u, episodeId, "full");
            }
            return Reply.redirect(baseUrl() + "/login/done?userToken=" + enc(u.token));
        });
        on("GET", "/login/done", r -> Reply.html(200, page("Signed in", "<p>You are signed in.</p>")));
        on("GET", "/terms", r -> Reply.html(200, page("Terms of Service", "<p>Terms of service of the local stub.</p>")));
        on("GET", "/contact", r -> Reply.html(200, page("Contact Us", "<p>Write to the broadcaster (local stub page).</p>")));
        on("GET", "/privacy", r -> Reply.html(200, page("Privacy", "<p>Privacy options (local stub page).</p>")));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    /** The login form; next/showId/episodeId of the query ride along as hidden fields. */
    private static String loginPage(Map<String, String> values, String error) {
        StringBuilder b = new StringBuilder();
        if (error != null) b.append("<p id=\"error\" style=\"color:#b00\">").append(esc(error)).append("</p>");
        b.append("<form id=\"login\" method=\"post\" action=\"/login\">");
        for (String hidden : new String[]{"next", "showId", "episodeId"})
            if (values.get(hidden) != null)
                b.append("<input type=\"hidden\" name=\"").append(hidden).append("\" value=\"").append(esc(values.get(hidden))).append("\">");
        String email = values.get("email") == null ? "" : values.get("email");
        b.append("<label>Email <input type=\"email\" id=\"email\" name=\"email\" value=\"").append(esc(email)).append("\"></label><br>")
         .append("<label>Password <input type=\"password\" id=\"password\" name=\"password\"></label><br>")
         .append("<button type=\"submit\" id=\"submit\">Log In</button></form>");
        return page("Log In", b.toString());
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
