// Starts the local replacements for the broadcaster's content API and sign-in ("pass") service
// together on 127.0.0.1, for runs and tests on this machine. Both share one StubData, so tokens
// from the pass server work on the content server.
//   java -cp <classes>:<gson.jar> com.ixdenia.stub.StubServers [contentPort=8080] [passPort=8081]
// In a test: StubServers s = StubServers.start(0, 0); ... s.content.baseUrl() ... s.stop();
package com.ixdenia.stub;

import java.io.IOException;

public class StubServers {
    public final StubData data;
    public final ContentServer content;
    public final PassServer pass;

    private StubServers(StubData data, ContentServer content, PassServer pass) {
        this.data = data; this.content = content; this.pass = pass;
    }

    /** Both servers on the shared model (port 0 = any free port). */
    public static StubServers start(int contentPort, int passPort) throws IOException {
        return start(contentPort, passPort, StubData.shared());
    }

    /** Both servers on the given model, e.g. StubData.load() for a fresh state per test. */
    public static StubServers start(int contentPort, int passPort, StubData data) throws IOException {
        ContentServer content = ContentServer.start(contentPort, data);
        try {
            return new StubServers(data, content, PassServer.start(passPort, data));
        } catch (IOException e) {
            content.stop();
            throw e;
        }
    }

    public void stop() { content.stop(); pass.stop(); }

    public static void main(String[] args) throws Exception {
        int contentPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int passPort = args.length > 1 ? Integer.parseInt(args[1]) : 8081;
        StubServers s = start(contentPort, passPort);
        System.out.println("content API: " + s.content.baseUrl());
        System.out.println("pass service: " + s.pass.baseUrl() + "  (login page " + s.pass.baseUrl() + "/login)");
        for (StubData.User u : s.data.users)
            System.out.println("user " + u.email + " / " + u.password + "  token " + u.token);
        Thread.currentThread().join();
    }
}
