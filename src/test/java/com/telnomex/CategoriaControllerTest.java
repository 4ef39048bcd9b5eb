/*
 * Checks that one categoria save can create, edit and delete together, and that load lists active
 * categories as [name, color, id] rows ordered by name. Bad JSON must be refused with a fixed
 * message. Names carry a nanoTime suffix so cleanup can find every row this run made.
 */
package com.telnomex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvetec.e2500.dao.actions.CategoryActions;

import dominio.Category;

import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

class CategoriaControllerTest {

    @Test
    void oneSaveCreatesEditsAndDeletesAndLoadListsTheActiveByName() {
        // The suffix ties every category this test creates to this run.
        String n = "" + System.nanoTime();
        WebSession admin = WebSession.admin();
        try {
            admin.post("controllers/categoria/save.jsp", "json",
                    "{\"create\":[{\"nombre\":\"A" + n + "\",\"color\":255},{\"nombre\":\"B" + n + "\",\"color\":16}]}");
            JSONObject grid = admin.post("controllers/categoria/load.jsp");
            // A row's third cell is the id as text, later sent back in the edit and delete lists.
            String a = (String) WebSession.row(grid, "A" + n).get(2);
            String b = (String) WebSession.row(grid, "B" + n).get(2);
            // Color comes back as text, so 255 is listed as "255".
            assertEquals(List.of("A" + n, "255", a), WebSession.row(grid, "A" + n));

            // C is created, A renamed to D with color 9 and B deleted, all in one request.
            assertEquals(true, admin.post("controllers/categoria/save.jsp", "json", "{\"create\":[{\"nombre\":\"C" + n + "\",\"color\":7}],"
                    + "\"edit\":[{\"id\":" + a + ",\"nombre\":\"D" + n + "\",\"color\":9}],\"delete\":[{\"id\":" + b + "}]}").get("success"));
            grid = admin.post("controllers/categoria/load.jsp");
            assertEquals(List.of("D" + n, "9", a), WebSession.row(grid, "D" + n));
            assertNull(WebSession.row(grid, "B" + n));
            JSONArray rows = (JSONArray) grid.get("aaData");
            // C sorts before D, so the grid follows name order, not creation order.
            assertTrue(rows.indexOf(WebSession.row(grid, "C" + n)) < rows.indexOf(WebSession.row(grid, "D" + n)));
        } finally {
            // Cleans up by suffix rather than by the ids read above, since a failure may happen
            // before they are known.
            for (Category category : CategoryActions.INSTANCE.getAll()) {
                if (category.getName().endsWith(n)) {
                    CategoryActions.INSTANCE.delete(List.of(category));
                }
            }
        }
    }

    @Test
    void jsonThatDoesNotParseIsRefused() {
        assertEquals(Map.of("success", false, "message", "Ocurrio un error al recibir la información, trate nuevamente"),
                WebSession.admin().post("controllers/categoria/save.jsp", "json", "{\"create\":["));
    }
}
