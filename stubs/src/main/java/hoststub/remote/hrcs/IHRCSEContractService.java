/* Stand-in of the host platform's e-sign service (hrcs/IHRCSEContractService): issues contract numbers and sign/preview URLs, keeps each contract's files and status on the store ("hrcs_econtract"), and serves the pages and signed files on a tiny localhost HTTP server. */
package hoststub.remote.hrcs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import hoststub.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.econtract.SignReqParam;
import kd.hr.hbp.common.model.econtract.SignRespParam;

/**
 * Each contract starts in status "signing" under a number "EC" plus a new store id. save turns it
 * "complete" once both the employee side (a POST to /sign/<number> on the local server) and the
 * company side (signNew) are marked signed; a completed abolish agreement then marks its old
 * contract "abolished". cancelNew only voids a contract still signing, and open refuses any other
 * status. baseUrl starts the loopback server on a free port on first use. The handler answers any
 * failure with 404 and the exception's message.
 */
public class IHRCSEContractService {
    static final String ENTITY = "hrcs_econtract";
    static final String SIGNING = "signing";
    static final String COMPLETE = "complete";
    static final String CANCELLED = "cancelled";
    static final String ABOLISHED = "abolished";

    private static HttpServer server;

    public SignRespParam toSign(SignReqParam req) {
        return issue(req, null);
    }

    /** The abolish agreement of an old contract: a new contract to sign, which voids the old one once complete. */
    public SignRespParam abolish(String oldContractNo, SignReqParam req) {
        contract(oldContractNo);
        return issue(req, oldContractNo);
    }

    public SignRespParam getHandSignUrl(String contractNo, SignReqParam req) {
        DynamicObject c = open(contractNo);
        SignRespParam resp = new SignRespParam();
        resp.setContractNo(contractNo);
        resp.setHandSignUrl(baseUrl() + "/sign/" + c.getString("number"));
        return resp;
    }

    /** The company's seal on the contract. */
    public SignRespParam signNew(SignReqParam req, String contractNo) {
        DynamicObject c = open(contractNo);
        c.set("compsigned", Boolean.TRUE);
        save(c);
        SignRespParam resp = new SignRespParam();
        resp.setContractNo(contractNo);
        return resp;
    }

    public SignRespParam getPrevAndDownNew(SignReqParam req, String contractNo) {
        DynamicObject c = contract(contractNo);
        SignRespParam.SealInfo seal = new SignRespParam.SealInfo();
        seal.setPreviewOfMobileUrl(baseUrl() + "/preview/" + contractNo);
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < c.getDynamicObjectCollection("files").size(); i++) {
            urls.add(baseUrl() + "/download/" + contractNo + "/" + i);
        }
        seal.setDownloadUrlList(urls);
        SignRespParam resp = new SignRespParam();
        resp.setContractNo(contractNo);
        resp.setSealInfo(seal);
        return resp;
    }

    /** A person is authenticated when the request carries the real-name data: name, mobile and identity. */
    public boolean authStatus(SignReqParam req) {
        return notEmpty(req.getName()) && notEmpty(req.getMobile()) && notEmpty(req.getIdentity());
    }

    public boolean signStatus(SignReqParam req, String contractNo) {
        return COMPLETE.equals(contract(contractNo).getString("status"));
    }

    public boolean contSubjectExists(Long orgId) {
        return !Store.get().find("hrcs_contsubject", new QFilter[]{new QFilter("org", "=", orgId)}).isEmpty();
    }

    /** The sign subject of the legal entity, or of the admin org where the request has no legal entity. */
    public boolean contSubjectExistsNew(SignReqParam req) {
        Long law = req.getLawEntityId();
        if (law == null || law == 0L) {
            return contSubjectExists(req.getFiorg());
        }
        return !Store.get().find("hrcs_contsubject", new QFilter[]{new QFilter("lawentity", "=", law)}).isEmpty();
    }

    /** Voids a contract still being signed; a complete, voided or unknown one is refused. */
    public boolean cancelNew(SignReqParam req, String contractNo) {
        DynamicObject c = contract(contractNo);
        if (!SIGNING.equals(c.getString("status"))) {
            return false;
        }
        c.set("status", CANCELLED);
        save(c);
        return true;
    }

    /** The older cloud channel: the data file's "hrcs" section {"channel": "kdcloud"}, per contract its own channel. */
    public boolean isKDCloudSign(String contractNo) {
        String channel = contractNo == null ? channel() : contract(contractNo).getString("channel");
        return "kdcloud".equals(channel);
    }

    public boolean isSupportMergeSign() {
        return !"kdcloud".equals(channel());
    }

    public SignRespParam getBatchSignUrl(Map<String, Object> params) {
        List<?> nos = (List<?>) params.get("contractNos");
        for (Object no : nos) {
            open(String.valueOf(no));
        }
        SignRespParam resp = new SignRespParam();
        resp.setHandSignUrl(baseUrl() + "/batchsign?contracts=" + String.join(",", toStrings(nos)));
        return resp;
    }

    // ---------------------------------------------------------------- contracts

    private SignRespParam issue(SignReqParam req, String oldContractNo) {
        if (req.getFiles().isEmpty()) {
            throw new KDBizException("e-sign: no file to sign");
        }
        DynamicObject c = new DynamicObject(ENTITY);
        String no = "EC" + Store.get().newId();
        c.set("number", no);
        c.set("businessid", req.getBusinessId());
        c.set("appnum", req.getAppNum());
        c.set("naturalid", req.getNaturalId());
        c.set("name", req.getName());
        c.set("lawentity", req.getLawEntityId());
        c.set("fiorg", req.getFiorg());
        c.set("oldnumber", oldContractNo);
        c.set("channel", channel());
        c.set("status", SIGNING);
        c.set("empsigned", Boolean.FALSE);
        c.set("compsigned", Boolean.FALSE);
        DynamicObjectCollection files = c.getDynamicObjectCollection("files");
        for (Map<String, String> f : req.getFiles()) {
            DynamicObject row = files.addNew();
            row.set("filename", f.get("fileName"));
            row.set("filepath", f.get("filePath"));
        }
        save(c);
        SignRespParam resp = new SignRespParam();
        resp.setContractNo(no);
        resp.setHandSignUrl(baseUrl() + "/sign/" + no);
        if (!authStatus(req)) {
            resp.setAuthUrl(baseUrl() + "/auth?contract=" + no);
        }
        return resp;
    }

    static DynamicObject contract(String contractNo) {
        List<DynamicObject> found = Store.get().find(ENTITY, new QFilter[]{new QFilter("number", "=", contractNo)});
        if (found.isEmpty()) {
            throw new KDBizException("e-sign: unknown contract " + contractNo);
        }
        return Store.copy(found.get(0));
    }

    private static DynamicObject open(String contractNo) {
        DynamicObject c = contract(contractNo);
        if (!SIGNING.equals(c.getString("status"))) {
            throw new KDBizException("e-sign: contract " + contractNo + " is " + c.getString("status"));
        }
        return c;
    }

    /** Saves the contract; once both sides signed it is complete, and an abolish agreement voids its old contract. */
    static synchronized void save(DynamicObject c) {
        if (SIGNING.equals(c.getString("status")) && c.getBoolean("empsigned") && c.getBoolean("compsigned")) {
            c.set("status", COMPLETE);
            String old = c.getString("oldnumber");
            if (old != null && !old.isEmpty()) {
                DynamicObject oldContract = contract(old);
                oldContract.set("status", ABOLISHED);
                Store.get().save(ENTITY, oldContract);
            }
        }
        Store.get().save(ENTITY, c);
    }

    private static String channel() {
        Object section = Store.get().section("hrcs");
        Object channel = section instanceof Map ? ((Map<?, ?>) section).get("channel") : null;
        return channel == null ? "local" : String.valueOf(channel);
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.trim().isEmpty();
    }

    private static List<String> toStrings(List<?> list) {
        List<String> out = new ArrayList<>();
        for (Object o : list) {
            out.add(String.valueOf(o));
        }
        return out;
    }

    // ---------------------------------------------------------------- the localhost server

    /** http://localhost:PORT of the server, started on first use on a free port. */
    static synchronized String baseUrl() {
        if (server == null) {
            // started from a daemon thread so that the server's dispatcher thread is a daemon too
            Thread starter = new Thread(() -> {
                try {
                    HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                    s.createContext("/", IHRCSEContractService::handle);
                    s.start();
                    server = s;
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            });
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (server == null) {
                throw new IllegalStateException("e-sign server did not start");
            }
        }
        return "http://localhost:" + server.getAddress().getPort();
    }

    private static void handle(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        int code = 200;
        byte[] body;
        String type = "text/html; charset=utf-8";
        try {
            if (parts.length == 4 && "download".equals(parts[1])) {
                DynamicObject file = contract(parts[2]).getDynamicObjectCollection("files").get(Integer.parseInt(parts[3]));
                body = read(file.getString("filepath"));
                type = "application/octet-stream";
            } else if (parts.length == 3 && "sign".equals(parts[1]) && "POST".equals(ex.getRequestMethod())) {
                DynamicObject c = open(parts[2]);
                c.set("empsigned", Boolean.TRUE);
                save(c);
                body = page(c);
            } else if (parts.length == 3 && ("sign".equals(parts[1]) || "preview".equals(parts[1]))) {
                body = page(contract(parts[2]));
            } else if (parts.length == 2 && ("batchsign".equals(parts[1]) || "auth".equals(parts[1]))) {
                body = ("<html><body>" + parts[1] + " " + ex.getRequestURI().getQuery() + "</body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            } else {
                code = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException | IOException e) {
            code = 404;
            body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] page(DynamicObject c) {
        StringBuilder sb = new StringBuilder("<html><body><h1>").append(c.getString("number")).append(' ')
            .append(c.getString("status")).append("</h1><ul>");
        DynamicObjectCollection files = c.getDynamicObjectCollection("files");
        for (int i = 0; i < files.size(); i++) {
            sb.append("<li><a href=\"/download/").append(c.getString("number")).append('/').append(i).append("\">")
                .append(files.get(i).getString("filename")).append("</a></li>");
        }
        return sb.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The bytes of a file handed in for signing, from the file service. */
    private static byte[] read(String path) throws IOException {
        FileService files = FileServiceFactory.getAttachmentFileService();
        if (!files.exists(path)) {
            throw new IOException("no file " + path);
        }
        try (InputStream in = files.getInputStream(path)) {
            return Store.readAll(in);
        }
    }}
