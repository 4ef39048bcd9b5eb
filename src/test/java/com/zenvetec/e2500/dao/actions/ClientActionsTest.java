/*
 * Writes 41 clients whose ids and names share a prefix unique to this run. It checks the paged
 * lookups, page counts and initials of ClientActions against them, then runs a create, update,
 * find-by-RFC and delete round trip on one more client. The 41 rows are put before any test and
 * deleted after all of them.
 */
package com.zenvetec.e2500.dao.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dominio.Client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClientActionsTest {

    /**
     * Starts with c, which the initials check relies on; the base-36 clock keeps rows from other
     * runs out of the prefix filters.
     */
    static final String TAG = "c6" + Long.toString(System.nanoTime(), 36);
    static final ClientActions clients = ClientActions.INSTANCE;
    static final List<Client> rows = new ArrayList<>();

    @BeforeAll
    static void putClients() {
        // Names are zero-padded (TAG00 to TAG40) so their order follows the numbers: page 1 starts
        // at TAG20, page 2 holds only TAG40, and the prefix TAG1 matches exactly TAG10 to TAG19,
        // 10 rows, which is one page.
        for (int i = 0; i < 41; i++)
            rows.add(client(TAG + i, String.format("%s%02d", TAG, i), null));
    }

    @AfterAll
    static void deleteClients() {
        rows.forEach(clients::delete);
    }

    @Test
    void lookUpsGoInPagesOf20() {
        assertEquals(List.of(20, 20, 1), List.of(clients.getByCriteria(TAG, 0).length,
                clients.getByCriteria(TAG, 1).length, clients.getByCriteria(TAG, 2).length));
        assertEquals(TAG + "20", clients.getByCriteria(TAG, 1)[0].getName());
        assertEquals(TAG + "40", clients.getNameStartWith(TAG, null, 2)[0].getName());
        assertEquals(10, clients.getNameStartWith(TAG, TAG + "1", 0).length);

        assertEquals(3L, clients.getNumberOfPagesForFilter(null, TAG));
        assertEquals(3L, clients.getNumberOfPagesForFilter(TAG, null));
        assertEquals(1L, clients.getNumberOfPagesForFilter(TAG, TAG + "1"));
        assertEquals((long) Math.ceil(clients.getAll().length / 20.0), clients.getNumberOfPagesForFilter(null, null));

        List<String> iniciales = Arrays.asList(clients.getInicialesAlfabetico());
        assertTrue(iniciales.contains("c"));
        // Being equal to its own sorted set means the initials come sorted and without repeats.
        assertEquals(new ArrayList<>(new TreeSet<>(iniciales)), iniciales);
    }

    @Test
    void clientsAreWrittenAndFoundByRfc() {
        String rfc = TAG.toUpperCase();
        // The name begins with Z, not TAG, so the name-prefix lookups don't count this client
        // while it exists.
        Client client = client(TAG + "r", "Z" + rfc, rfc);
        assertEquals(client.getId(), clients.getByRFC(rfc).getId());
        assertEquals(false, clients.create(client));

        client.setEmail(TAG + "@example.com");
        assertEquals(true, clients.update(client));
        assertEquals(TAG + "@example.com", clients.getById(TAG + "r").getEmail());

        assertEquals(true, clients.delete(client));
        assertNull(clients.getByRFC(rfc));
    }

    private static Client client(String id, String name, String rfc) {
        Client client = new Client();
        client.setId(id);
        client.setName(name);
        client.setRfc(rfc);
        assertEquals(true, clients.create(client));
        return client;
    }
}
