package com.game;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** Accepting "more games" hands the page's address to platformRequest and ends the MIDlet. */
public class MoreGamesTest {
    @Test
    public void acceptingMoreGamesOpensTheAddressAndEnds() throws Exception {
        Phone phone = Phone.atMenu();
        phone.press(Phone.LEFT);
        phone.press(Phone.SELECT);
        // Soft left accepts the exit question and shows more games (-113).
        phone.press(Phone.SOFT_LEFT);
        assertEquals(-113, phone.state());
        phone.press(Phone.SOFT_LEFT);
        phone.await(() -> !phone.running(), 3000);
        // The proxied platformRequest recorded exactly one address.
        assertEquals(Arrays.asList("http://games.example/go/more"), phone.requests);
    }
}
