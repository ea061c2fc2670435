/*
 * Stub server area of the home extras: saving a scanned badge or exhibitor code, and the badge
 * images (QR code and bar code of the delegate id) that the login hands out.
 */
package server;

import static server.StubServer.fail;
import static server.StubServer.obj;
import static server.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;

import javax.imageio.ImageIO;

class HomeExtrasApi {

    static JsonObject call(String type, StubServer.Session s, Map<String, String> p) {
        if (!type.equals("scan")) return null;
        if (s.delegateId == null) return fail("Please log in to scan badges");
        String code = p.getOrDefault("code", "").trim();
        JsonObject d = StubServer.delegates.get(code);
        if (d != null) {
            StubServer.scannedContacts.computeIfAbsent(s.delegateId, k -> new HashSet<>()).add(code);
            return obj("status", true, "msg", str(d, "badge") + " is saved in your scanned contacts");
        }
        // an exhibitor's code is its id or its page, .../exhibitors/<id>
        String id = code.substring(code.lastIndexOf('/') + 1);
        JsonElement list = StubServer.seed.get("exhibitors");
        for (JsonElement e : list == null ? new JsonArray() : list.getAsJsonArray()) {
            JsonObject x = e.getAsJsonObject();
            if (!id.isEmpty() && id.equals(str(x, "id"))) {
                StubServer.scannedExhibitors.computeIfAbsent(s.delegateId, k -> new HashSet<>()).add(id);
                return obj("status", true, "msg", str(x, "name") + " is saved in your scanned exhibitors");
            }
        }
        return fail("This is not a badge or an exhibitor code of this event");
    }

    /** /badge/qr/<id>.png or /badge/barcode/<id>.png: the delegate id as a QR code or a bar code. */
    static byte[] badgeImage(String path) throws IOException {
        String id = path.replaceAll(".*/|\\.png$", "");
        try {
            BitMatrix m = path.startsWith("/badge/qr/")
                    ? new QRCodeWriter().encode(id, BarcodeFormat.QR_CODE, 240, 240)
                    : new Code128Writer().encode(id, BarcodeFormat.CODE_128, 360, 120);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (WriterException e) {
            throw new IOException(e);
        }
    }
}
