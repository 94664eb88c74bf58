package com.ixdenia.android.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixdenia.android.constant.Constants;
import com.ixdenia.android.model.Model_EpisodeIndividual;
import com.ixdenia.android.model.Model_AllMinistries;
import com.ixdenia.android.model.Model_ShowIndividual;
import com.ixdenia.android.model.Model_Trending_Individual;
import com.ixdenia.android.model.Model_Trending_Tags;
import com.ixdenia.android.model.Model_UserFollowedShows;
import com.ixdenia.android.model.Model_UserInfo;
import com.ixdenia.android.model.Model_UserNotification;
import com.ixdenia.test.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class AppApiTest extends AppTest {

    private static final String LYDIA = "tok-lydia-0001";

    private ArrayList hit(String... data) {
        return new AppApi().endPointToHit(app, new ArrayList<>(Arrays.asList(data)));
    }

    @Test
    public void pathsThatShareAPrefixAreMatchedExactly() {
        Model_UserInfo user = (Model_UserInfo) hit("https://one.example/users", LYDIA).get(0);
        assertEquals("Lydia", user.firstName);
        ArrayList shows = hit("https://two.example/users/shows", LYDIA);
        assertEquals(3, shows.size());
        assertTrue(shows.get(0) instanceof Model_UserFollowedShows);

        ArrayList tags = hit("https://three.example/trending/tags");
        assertTrue(tags.size() > 1);
        assertTrue(tags.get(0) instanceof Model_Trending_Tags);
        Model_Trending_Individual grace = (Model_Trending_Individual) hit(Constants.INDIVIDUAL_TAG, "1", "10", "0").get(0);
        assertEquals("Grace", grace.tag.title);
    }

    @Test
    public void placeholdersAreFilledFromTheListWithTheTokenWhereTheLayoutPutsIt() {
        Model_ShowIndividual show = (Model_ShowIndividual) hit("https://four.example/v2/shows/%s?utcOffsetHours=%s", "2", "-5").get(0);
        assertEquals(Integer.valueOf(2), show.showId);

        // Token at index 2: the timestamp post clears the show's unviewed content.
        assertEquals(Constants.API_SUCCESS_RESPONSE, hit(Constants.UPDATE_TIMESTAMP, "1", LYDIA).get(0));
        for (Object followed : hit(Constants.SHOWS_USER_FOLLOWS, LYDIA)) {
            if (((Model_UserFollowedShows) followed).showId == 1) {
                assertFalse(((Model_UserFollowedShows) followed).unviewedContent);
            }
        }
        ArrayList notifications = hit(Constants.USER_NOTIFICATION, "0", LYDIA);
        assertEquals(Integer.valueOf(101), ((Model_UserNotification) notifications.get(0)).episodeId);
    }

    @Test
    public void objectAndArrayEndpointsGiveParsedModels() {
        ArrayList episode = hit("https://five.example/v2/episodes/%s", "101");
        assertEquals(1, episode.size());
        assertEquals(Integer.valueOf(101), ((Model_EpisodeIndividual) episode.get(0)).episodeId);

        ArrayList ministries = hit("https://six.example/all-ministries");
        assertEquals(5, ministries.size());
        assertTrue(ministries.get(4) instanceof Model_AllMinistries);

        assertTrue(hit(Constants.EPISODE_INDIVIDUAL, "999").isEmpty());
    }

    @Test
    public void actionsAnswerSuccessOrFailed() {
        assertEquals(Constants.API_SUCCESS_RESPONSE, hit(Constants.FOLLOW_SHOW, "tok-tom-0002", "3").get(0));
        assertEquals(1, hit(Constants.SHOWS_USER_FOLLOWS, "tok-tom-0002").size());
        assertEquals(Constants.API_FAILED_RESPONSE, hit(Constants.FOLLOW_SHOW, "no-such-token", "3").get(0));
        assertEquals(Constants.API_SUCCESS_RESPONSE, hit(Constants.UNFOLLOW_SHOW, "tok-tom-0002", "3").get(0));
        assertTrue(hit(Constants.SHOWS_USER_FOLLOWS, "tok-tom-0002").isEmpty());
    }

    @Test
    public void signInGivesTheJwtOrNothing() {
        assertTrue(hit("https://account-api.example/users/sign-in/jwt", "lydia@listener.example", "wrong").isEmpty());
        ArrayList jwt = hit(Constants.ALL_PASS_SIGN_IN_JWT, "lydia@listener.example", "lydia-pass-1");
        assertEquals(3, jwt.get(0).toString().split("\\.").length);
    }
}
