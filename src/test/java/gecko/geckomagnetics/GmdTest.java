package gecko.geckomagnetics;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class GmdTest {

    /** Text of the single element reached by the tag path below the root. */
    static String text(Document doc, String... path) {
        Element e = doc.getDocumentElement();
        for (String tag : path) {
            assertEquals(1, e.getElementsByTagName(tag).getLength(), tag);
            e = (Element) e.getElementsByTagName(tag).item(0);
        }
        return e.getTextContent().trim();
    }

    static Document saveAndParse(Inductor ind, File f) throws Exception {
        ind.saveToGMDFile(f);
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
    }

    @Test
    void savedFilesHoldCoreWindingAndTurns(@TempDir Path dir) throws Exception {
        CoreMaterial m = Designs.material("FERRITE-A");
        Inductor[] inductors = {Designs.eInductor(m), ToroidInductorTest.toroid(m)};
        String[] coreTypes = {"EE 1 air gap", "Toroid"};
        for (int i = 0; i < 2; i++) {
            Document doc = saveAndParse(inductors[i], dir.resolve("inductor" + i + ".gmd").toFile());
            assertEquals("inductor", doc.getDocumentElement().getTagName());
            assertEquals(coreTypes[i], ((Element) doc.getElementsByTagName("coreType").item(0)).getAttribute("name"));
            assertEquals("FERRITE-A", text(doc, "core", "coreMaterial"));
            assertEquals("20", text(doc, "winding", "turns"));
            RoundSolidWinding w = (RoundSolidWinding) inductors[i].getWinding();
            assertEquals(w.d, Double.parseDouble(text(doc, "winding", "windingType", "dimensions", "d")));
            assertEquals(w.s, Double.parseDouble(text(doc, "winding", "windingType", "dimensions", "s")));
            assertEquals("Copper", text(doc, "winding", "windingMaterial"));
        }
    }
}
