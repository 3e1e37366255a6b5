/*
 * Checks that UserMapHandler writes one line per key to usermap.txt in the form key:user,xfad, and
 * that a second add for a key replaces its line. It also checks that a new handler reads the file
 * back, so GetXFAD finds each value and gives an empty string for an unknown key.
 */
package com.cyvevex.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UserMapHandlerTest {
    private final Path file = Path.of("usermap.txt"); // user_map_file in SmsGateway.properties

    /**
     * Runs before and after each test, so a file left by an earlier run cannot add entries.
     */
    @Before
    @After
    public void removeFile() throws Exception {
        Files.deleteIfExists(file);
    }

    @Test
    public void addedUsersPersistAndASecondAddReplacesTheLine() throws Exception {
        UserMapHandler map = new UserMapHandler();
        assertTrue(map.AddUser("act1", "alice", "xfad1"));
        assertTrue(map.AddUser("act2", "bob", "xfad2"));
        assertTrue(map.AddUser("act1", "alice", "xfad3"));
        // Three adds but two lines, because act1's second add replaced its first.
        assertEquals(2, Files.readAllLines(file).size());
        assertTrue(Files.readAllLines(file).contains("act1:alice,xfad3"));

        UserMapHandler reread = new UserMapHandler();
        assertEquals("xfad3", reread.GetXFAD("act1"));
        assertEquals("xfad2", reread.GetXFAD("act2"));
        assertEquals("", reread.GetXFAD("unknown"));
        // Sorted, so the order of lines in the file does not matter to the check.
        assertEquals(List.of("act1:alice,xfad3", "act2:bob,xfad2"), Files.readAllLines(file).stream().sorted().toList());
    }
}
