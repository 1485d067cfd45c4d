// Part of the platform server stand-in (see PlatformServer): the dispatcher. One handler per path group; every
// answer is computed from the data file and the request (sessions, passwords, door states, messages... are kept).
package platformserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@SuppressWarnings("unchecked")
final class Api {
    /** A reply: HTTP code, content type and body. */
    static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static final Set<String> OPEN = Set.of("login", "loginModifyPassword", "getNewVersionInfo",
            "fetchPasswordLevel", "fetchCaptcha", "getPic", "hpns", "sys.do");
    private static final Set<String> ALWAYS_JSON = Set.of("getRootNodeBySyscode", "getResourceFromRegion",
            "searchResource", "getEzvizToken", "getAuthToken", "getHandleOpinionList", "getMapDetail",
            "getStaticMapTree", "getGPSDeviceRoute");
    private static final String TIME = "yyyy/MM/dd HH:mm:ss";

    private final Map<String, Object> data;
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> pushDevices = new HashMap<>();
    private final List<Map<String, String>> appLogs = new ArrayList<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    /** Wrong passwords in a row per user; from three on, login asks for the code of the last captcha served for its key. */
    private final Map<String, Integer> wrongLogins = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    volatile String lastCaptcha;
    int port;
    int magPort;
    int xmppPort;

    Api(Map<String, Object> data) {
        this.data = data;
        list("messages").sort((a, b) -> str(b, "CreateTime").compareTo(str(a, "CreateTime")));
    }

    /** name: the path after /msp/mobile/ (or "sys.do", or "mag/..." for the plain media gateway). */
    synchronized Reply handle(String name, Map<String, String> q, String body, String host) {
        if (name.equals("sys.do") || name.equals("hpns")) return text(push(q));
        if (name.startsWith("mag/")) return xmlReply(mag(name.substring(4), q, body));
        if (name.equals("getPic")) return picture(q.get("url"));
        if (name.startsWith("download/")) return download(name.substring(9));
        Reply stream = Stream.reply(name, q, list("cameras"));
        if (stream != null) return stream;
        String user = sessions.get(q.get("sessionID"));
        boolean json = "json".equalsIgnoreCase(q.get("mimeType")) || ALWAYS_JSON.contains(name);
        Map<String, Object> r = user == null && !OPEN.contains(name) ? err(206, "会话已过期，请重新登录")
                : dispatch(name, q, user, host);
        if (r == null) return new Reply(404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
        return json ? new Reply(200, "application/json;charset=UTF-8", Json.json(r, true).getBytes(StandardCharsets.UTF_8))
                : xmlReply(r);
    }

    private Map<String, Object> dispatch(String name, Map<String, String> q, String user, String host) {
        switch (name) {
            case "login": case "logout": case "loginModifyPassword": case "modifyPassword": case "fetchPasswordLevel":
            case "fetchCaptcha": case "getNewVersionInfo": case "sendTokenID": case "removeTokenID": case "addAppControlLog":
                return account(name, q, user, host);
            case "getRootNodeBySyscode": case "getResourceFromRegion": case "searchResource": case "getControlUnit":
            case "getRegion": case "getCamera": case "getCameraInfo": case "getDeviceInfo": case "getAuthToken":
                return resources(name, q, user);
            case "getDoor": case "getDoorInfo": case "controlDoor":
                return doors(name, q);
            case "getUnreadMsgCount": case "getMsgList": case "getMsgHistoryList": case "getLogList": case "getMsgDetail":
            case "getEventInfo": case "checkMsg": case "eventVerify": case "markState": case "addHandleOpinion":
            case "getHandleOpinionList":
                return messages(name, q, user);
            case "getMapDetail": case "getStaticMapTree": case "getGPSDeviceRoute": case "getCameras":
                return maps(name, q);
            case "getSubsystemFromControlUnit": case "getZoneFromSubsystem": case "getZoneFromRegion":
            case "controlSubsystem": case "controlZone": case "getStatusBySyscode":
                return alarms(name, q);
            case "getVisitorInfo": case "visitorRegister": case "getDepartment": case "getVisitorIdentity":
                return visitors(name, q);
            case "searchCarInfo":
                Map<String, Object> car = first(list("cars"), c -> contains(str(c, "LicensePlate"), p(q, "licensePlate", "carNumber")));
                return car == null ? err(231, "未查询到车辆信息") : ok(car);
            case "getEzvizAccount":
                return ok(m("AccountList", ((Map<String, Object>) data.get("ezviz")).get("accounts")));
            case "getEzvizToken":
                Map<String, Object> ez = (Map<String, Object>) data.get("ezviz");
                Map<String, Object> t = ok(null);
                t.putAll(m("code", 200, "msg", "操作成功", "data", m("accessToken", ez.get("accessToken"), "appKey", ez.get("appKey"),
                        "expireTime", System.currentTimeMillis() + 7L * 24 * 3600 * 1000)));
                return t;
            default:
                return null;
        }
    }

    // ---- login, password, version, push tokens, operation log

    private Map<String, Object> account(String name, Map<String, String> q, String user, String host) {
        Map<String, Object> u = user == null ? first(list("users"), x -> str(x, "name").equals(p(q, "username", "userName"))) : userOf(user);
        switch (name) {
            case "login": case "loginModifyPassword": {
                String given = p(q, name.equals("login") ? "password" : "oldPassword");
                if (u == null) return err(220, "用户不存在");
                if (Boolean.TRUE.equals(u.get("frozen"))) return err(240, "用户已冻结");
                if (name.equals("login") && wrongLogins.getOrDefault(str(u, "name"), 0) >= 3 && !p(q, "captcha").equalsIgnoreCase(captchas.remove(p(q, "captchaKey"))))
                    return err(208, "请输入验证码");
                if (!passwordMatches(str(u, "password"), given)) {
                    wrongLogins.merge(str(u, "name"), 1, Integer::sum);
                    return err(205, "密码错误");
                }
                wrongLogins.remove(str(u, "name"));
                if (name.equals("loginModifyPassword")) u.put("password", p(q, "newPassword"));
                String sid = UUID.randomUUID().toString().replace("-", "");
                sessions.put(sid, str(u, "name"));
                Map<String, Object> v = (Map<String, Object>) data.get("version");
                return ok(m("SessionID", sid, "PushServer", m("PushServerAddr", host, "PushServerPort", port),
                        "MAGServer", m("MAGAddr", host, "MAGHttpSerPort", magPort, "MAGStreamSerPort", magPort, "MAGTalkSerPort", magPort),
                        "SkinType", num(u, "skinType"), "UserAuthority", str(u, "authority"), "AppNetID", "0",
                        "PlatformId", v.get("platformId"),
                        "Version", Json.json(m("version", List.of(m("subSystemCode", 0, "subSystemVersion", v.get("platformVersion")))), false),
                        "Model", Json.json(m("model", data.get("model")), false)));
            }
            case "logout":
                sessions.remove(q.get("sessionID"));
                return ok(null);
            case "modifyPassword":
                if (!passwordMatches(str(u, "password"), p(q, "oldPassword"))) return err(205, "原密码错误");
                u.put("password", p(q, "newPassword"));
                return ok(null);
            case "fetchPasswordLevel":
                return ok(m("PlatformPasswordLevel", data.get("passwordLevel")));
            case "fetchCaptcha": {
                String key = UUID.randomUUID().toString();
                lastCaptcha = String.format("%04d", (key.hashCode() & 0x7fffffff) % 10000);
                captchas.put(key, lastCaptcha);
                return ok(m("captchaKey", key, "captcha", Base64.getEncoder().encodeToString(png(80, 30, 7, lastCaptcha))));
            }
            case "getNewVersionInfo": {
                Map<String, Object> v = (Map<String, Object>) data.get("version");
                String latest = str(v, "latest");
                boolean newer = compareVersions(latest, p(q, "curVersionCode")) > 0;
                return ok(m("BaseVersion", v.get("baseVersion"), "PublicKey", "", "UserSource", 0, "NewVersionExist", newer ? 1 : 0,
                        "ForceUpdate", v.get("forceUpdate"), "VersionName", latest, "UpdateInfo", v.get("updateInfo"),
                        "DownloadUrl", "https://" + host + ":" + port + "/msp/mobile/download/" + v.get("file")));
            }
            case "sendTokenID":
                tokens.put(p(q, "tokenID"), user);
                return ok(null);
            case "removeTokenID":
                return tokens.remove(p(q, "tokenID")) == null ? err(231, "未注册的终端") : ok(null);
            default:
                Map<String, String> log = new LinkedHashMap<>(q);
                log.put("user", user);
                appLogs.add(log);
                return ok(m("LogCount", appLogs.size()));
        }
    }

    // ---- resource tree (control units, regions, cameras, doors, zones), camera and device info

    private Map<String, Object> resources(String name, Map<String, String> q, String user) {
        String resType = p(q, "resType", "resourceType", "subSystemType", "type");
        switch (name) {
            case "getRootNodeBySyscode":
                return ok(node(first(list("controlUnits"), u -> "0".equals(u.get("_parent"))), 1));
            case "getResourceFromRegion": {
                String id = p(q, "id", "nodeId", "parentId", "parentNodeId", "regionID", "controlUnitID");
                List<Object> nodes = new ArrayList<>();
                if (ip(q, 1, "nodeType", "parentNodeType") == 1) {
                    for (Map<String, Object> u : list("controlUnits")) if (id.equals(u.get("_parent"))) nodes.add(node(u, 1));
                    for (Map<String, Object> r : list("regions")) if (id.equals(r.get("_unit")) && "0".equals(r.get("_parent"))) nodes.add(node(r, 2));
                } else {
                    for (Map<String, Object> r : list("regions")) if (id.equals(r.get("_parent"))) nodes.add(node(r, 2));
                    for (Map<String, Object> x : list(resourceKind(resType))) if (id.equals(x.get("_region"))) nodes.add(node(x, 3));
                }
                return ok(m("TotalCount", nodes.size(), "NodeList", page(nodes, q)));
            }
            case "searchResource": {
                String key = p(q, "keyWord", "keyword", "name");
                List<Object> hits = new ArrayList<>();
                for (String kind : resType.isEmpty() ? List.of("cameras", "doors", "zones") : List.of(resourceKind(resType)))
                    for (Map<String, Object> x : list(kind)) if (contains(str(x, "Name"), key)) hits.add(node(x, 3));
                return ok(m("TotalCount", hits.size(), "List", page(hits, q)));
            }
            case "getControlUnit": {
                String parent = p(q, "controlUnitID", "parentID", "id");
                List<Object> units = new ArrayList<>();
                for (Map<String, Object> u : list("controlUnits")) {
                    if (!(parent.isEmpty() ? "0" : parent).equals(u.get("_parent"))) continue;
                    Object id = u.get("ID");
                    units.add(m("ID", id, "Name", u.get("Name"), "SubControlUnitNum", count("controlUnits", "_parent", id),
                            "SubRegionNum", count("regions", "_unit", id)));
                }
                return ok(m("TotalCount", units.size(), "ControlUnitList", page(units, q)));
            }
            case "getRegion": {
                String unit = p(q, "controlUnitID"), parent = p(q, "regionID", "parentID");
                List<Object> regions = new ArrayList<>();
                for (Map<String, Object> r : list("regions")) {
                    if (parent.isEmpty() ? !unit.equals(r.get("_unit")) || !"0".equals(r.get("_parent")) : !parent.equals(r.get("_parent"))) continue;
                    Object id = r.get("ID");
                    regions.add(m("ID", id, "Name", r.get("Name"), "SubRegionNum", count("regions", "_parent", id),
                            "TotalNum", count("cameras", "_region", id) + count("doors", "_region", id)));
                }
                return ok(m("TotalCount", regions.size(), "RegionList", page(regions, q)));
            }
            case "getCamera": {
                String region = p(q, "regionID", "id");
                List<Object> cams = new ArrayList<>();
                for (Map<String, Object> c : list("cameras"))
                    if (region.equals(c.get("_region"))) cams.add(pick(c, "ID", "Name", "Type", "IsOnline", "UserCapability", "SysCode", "CascadeFlag", "GroupID=_region", "CollectedFlag=_none"));
                return ok(m("TotalCount", cams.size(), "CameraList", page(cams, q)));
            }
            case "getCameraInfo": {
                String id = p(q, "cameraID", "cameraId"), sys = p(q, "sysCode", "syscode");
                Map<String, Object> c = first(list("cameras"), x -> (!id.isEmpty() && id.equals(x.get("ID"))) || (!sys.isEmpty() && sys.equals(x.get("SysCode"))));
                if (c == null) return err(231, "监控点不存在");
                Map<String, Object> info = new LinkedHashMap<>(c);
                info.put("GroupID", c.get("_region"));
                info.put("CollectedFlag", 0);
                return ok(info);
            }
            case "getDeviceInfo": {
                Map<String, Object> d = first(list("devices"), x -> x.get("ID").equals(p(q, "deviceID", "deviceId")));
                return d == null ? err(231, "设备不存在") : ok(d);
            }
            default:
                return ok(m("Token", md5(user + q.get("sessionID")).substring(0, 16)));
        }
    }

    private static String resourceKind(String resType) {
        return resType.equals("2") ? "doors" : resType.equals("7") || resType.equals("5") ? "zones" : "cameras";
    }

    private Map<String, Object> node(Map<String, Object> x, int nodeType) {
        Map<String, Object> n = new LinkedHashMap<>(x);
        n.put("Id", x.get("ID"));
        n.put("NodeType", nodeType);
        n.put("GroupId", x.containsKey("_region") ? x.get("_region") : x.containsKey("_unit") ? x.get("_unit") : x.get("_parent"));
        n.putIfAbsent("IsOnline", 1);
        return n;
    }

    // ---- doors

    private Map<String, Object> doors(String name, Map<String, String> q) {
        if (name.equals("getDoor")) {
            String region = p(q, "regionID", "id");
            List<Object> doors = new ArrayList<>();
            for (Map<String, Object> d : list("doors"))
                if (region.equals(d.get("_region"))) doors.add(pick(d, "ID", "Name", "IsOnline", "SysCode", "State", "UserCapability", "GroupID=_region"));
            return ok(m("TotalCount", doors.size(), "DoorList", page(doors, q)));
        }
        String id = p(q, "doorID", "doorId", "id", "ID", "doorSyscode", "sysCode", "syscode");
        Map<String, Object> d = first(list("doors"), x -> id.equals(x.get("ID")) || id.equals(x.get("SysCode")));
        if (d == null) return err(231, "门禁点不存在");
        if (name.equals("controlDoor")) {
            if (num(d, "IsOnline") == 0) return err(231, "门禁设备不在线");
            int cmd = ip(q, -1, "controlType", "command", "cmd", "type", "operateType");
            if (cmd < 0 || cmd > 3) return err(231, "不支持的控制命令");
            d.put("State", new int[]{3, 2, 1, 4}[cmd]);
        }
        return ok(d);
    }

    // ---- messages: lists, details, read/handled state, verification, comments

    private Map<String, Object> messages(String name, Map<String, String> q, String user) {
        List<Map<String, Object>> all = list("messages");
        Map<String, Object> msg = first(all, x -> x.get("ID").equals(p(q, "msgID", "messageID", "msgId")));
        int type = ip(q, 0, "type");
        switch (name) {
            case "getUnreadMsgCount":
                return ok(m("UnreadMsgCount", all.stream().filter(x -> num(x, "_read") == 0).count()));
            case "getMsgList": case "getMsgHistoryList": case "getLogList": {
                String key = p(q, "keyWord", "keyword");
                List<String> res = Arrays.asList(p(q, "resourceUuids").split(","));
                List<Object> hits = new ArrayList<>();
                boolean after = !name.equals("getMsgHistoryList");
                for (Map<String, Object> x : all) {
                    if (after && (type <= 0 || type == num(x, "Type")) && (res.get(0).isEmpty() || res.contains(str(x, "_res")))
                            && (contains(str(x, "Name"), key) || contains(str(x, "SubTypeDescribe"), key)))
                        hits.add(x);
                    after |= x == msg;
                }
                return ok(m("TotalCount", hits.size(), "Message", page(hits, q)));
            }
            case "checkMsg":
                for (Map<String, Object> x : all) if (x == msg || (p(q, "msgID").isEmpty() && (type <= 0 || type == num(x, "Type")))) x.put("_read", 1);
                return ok(null);
        }
        if (msg == null) return err(231, "消息不存在");
        msg.put("_read", 1);
        List<Map<String, Object>> opinions = (List<Map<String, Object>>) msg.get("_opinions");
        switch (name) {
            case "getMsgDetail":
                return ok(m("MessageDetail", m("Name", msg.get("Name"), "SubTypeDescribe", msg.get("SubTypeDescribe"),
                        "Level", msg.get("Level"), "CreateTime", millis(str(msg, "CreateTime")), "State", msg.get("State"),
                        "SubmitMessage", msg.get("_submitMessage"), "SubmitUser", msg.get("_submitUser"), "SubmitTime", msg.get("_submitTime"),
                        "PictureUrl", String.join(",", (List<String>) msg.get("_pictures")),
                        "RecordCameraID", String.join(",", (List<String>) msg.get("_cameras")))));
            case "getEventInfo": {
                List<Object> previews = new ArrayList<>(), records = new ArrayList<>();
                for (Object id : (List<Object>) msg.get("_cameras")) {
                    Map<String, Object> c = first(list("cameras"), x -> x.get("ID").equals(id));
                    if (c == null) continue;
                    Map<String, Object> pv = pick(c, "CameraID=ID", "SysCode", "Name", "IsOnline", "UserCapability", "EzvizFlag", "EzvizCameraID");
                    previews.add(pv);
                    if (str(c, "RecordPos").isEmpty()) continue;
                    Map<String, Object> rec = new LinkedHashMap<>(pv);
                    rec.putAll(m("StorageType", str(c, "RecordPos").split(",")[0], "Guid", str(c, "Guid").split(",")[0],
                            "StartTime", millis(str(msg, "CreateTime")) - 30000, "EndTime", millis(str(msg, "EndTime")) + 30000));
                    records.add(rec);
                }
                Map<String, Object> detail = pick(msg, "ID", "Name", "SubTypeDescribe", "Level", "CreateTime", "EndTime", "State");
                detail.putAll(m("ChainPictures", msg.get("_pictures"), "ChainPreviews", previews, "ChainRecords", records));
                return ok(detail);
            }
            case "eventVerify":
                msg.putAll(m("State", 1, "_submitMessage", p(q, "eventDescription"), "_submitUser", user, "_submitTime", now()));
                return ok(m("State", 1, "SubmitMessage", msg.get("_submitMessage"), "SubmitUser", user, "SubmitTime", msg.get("_submitTime")));
            case "markState": case "addHandleOpinion": {
                int state = ip(q, name.equals("markState") ? 1 : 2, "state");
                if (state != 2) msg.put("State", state);
                else if (p(q, "content").trim().isEmpty()) return err(231, "处理意见不能为空");
                opinions.add(0, m("name", user, "content", p(q, "content"), "handleTime", now(), "type", state));
                return ok(null);
            }
            default:
                Map<String, Object> r = ok(page(new ArrayList<Object>(opinions), q));
                r.put("TotalCount", opinions.size());
                return r;
        }
    }

    // ---- maps: GIS and static maps with marks, map tree, GPS routes and cameras

    private Map<String, Object> maps(String name, Map<String, String> q) {
        switch (name) {
            case "getMapDetail": {
                String id = ip(q, 0, "type") == 0 ? "gis" : p(q, "id", "mapId");
                Map<String, Object> map = first(list("maps"), x -> x.get("id").equals(id));
                if (map == null) return err(231, "地图不存在");
                Map<String, List<Object>> byType = new LinkedHashMap<>();
                for (String k : new String[]{"parkList", "buildingList", "cameraList", "doorList", "alarmList", "GPSDeviceList"})
                    byType.put(k, new ArrayList<>());
                for (Map<String, Object> mk : (List<Map<String, Object>>) map.get("marks")) {
                    int t = (int) num(mk, "type");
                    Map<String, Object> mark = mark(mk);
                    if (mark != null) byType.get(new String[]{"", "parkList", "buildingList", "cameraList", "doorList", "alarmList", "GPSDeviceList"}[t]).add(mark);
                }
                Map<String, Object> detail = m("width", map.get("width"), "height", map.get("height"));
                detail.putAll(byType);
                return ok(detail);
            }
            case "getStaticMapTree": {
                List<Object> items = new ArrayList<>();
                for (Map<String, Object> x : list("maps"))
                    if (x.containsKey("pId")) items.add(m("id", x.get("id"), "pId", x.get("pId"), "name", x.get("name"),
                            "mapUrl", x.get("mapUrl"), "imgUrl", x.get("mapUrl"), "hasAlarm", mapAlarm(str(x, "id"), 0)));
                return ok(items);
            }
            case "getGPSDeviceRoute": {
                Map<String, Object> g = first(list("gpsDevices"), x -> x.get("SysCode").equals(p(q, "syscode", "sysCode")));
                if (g == null) return err(231, "GPS设备不存在");
                List<List<Number>> route = (List<List<Number>>) g.get("_route");
                long end = time(p(q, "endTime"), System.currentTimeMillis()), start = time(p(q, "startTime"), end);
                long step = Math.max(60000, (end - start) / 59);
                List<Object> points = new ArrayList<>();
                for (long t = start - start % 60000; t <= end; t += step) {
                    List<Number> pt = route.get((int) ((t / 60000) % route.size()));
                    points.add(m("id", points.size() + 1, "resUuid", g.get("SysCode"), "name", g.get("Name"), "positionX", pt.get(0),
                            "positionY", pt.get(1), "divisionEW", "E", "divisionNS", "N", "deriction", "90",
                            "speed", String.valueOf(pt.get(2)), "retransFlag", 0, "time", t));
                }
                return ok(points);
            }
            default: {
                Map<String, Object> g = first(list("gpsDevices"), x -> x.get("SysCode").equals(p(q, "deviceSysCode", "sysCode")));
                if (g == null) return err(231, "GPS设备不存在");
                List<Object> cams = new ArrayList<>();
                for (String id : str(g, "_cameras").split(",")) {
                    Map<String, Object> c = first(list("cameras"), x -> x.get("ID").equals(id));
                    if (c != null) cams.add(pick(c, "ID", "SysCode", "Name", "type=_one", "IsOnline", "UserCapability", "CascadeFlag",
                            "ezvizFlag=EzvizFlag", "ezvizCameraID=EzvizCameraID"));
                }
                return ok(m("CameraNum", cams.size(), "CameraList", cams));
            }
        }
    }

    private Map<String, Object> mark(Map<String, Object> mk) {
        int type = (int) num(mk, "type");
        String ref = str(mk, "ref");
        String kind = new String[]{"", "maps", "buildings", "cameras", "doors", "zones", "gpsDevices"}[type];
        Map<String, Object> x = first(list(kind), e -> ref.equals(e.containsKey("ID") ? e.get("ID") : e.get("id")));
        if (x == null) return null;
        Map<String, Object> mark = m("id", ref, "name", x.containsKey("Name") ? x.get("Name") : x.get("name"), "type", type,
                "x", mk.get("x"), "y", mk.get("y"));
        if (type == 1) {
            mark.putAll(m("mapUrl", x.get("mapUrl"), "hasAlarm", mapAlarm(ref, 0)));
        } else if (type == 2) {
            List<Object> floors = new ArrayList<>();
            boolean alarm = false;
            for (Object f : (List<Object>) x.get("floors")) {
                Map<String, Object> fm = first(list("maps"), e -> e.get("id").equals(f));
                boolean a = mapAlarm((String) f, 0);
                alarm |= a;
                floors.add(m("id", f, "name", fm.get("name"), "mapUrl", fm.get("mapUrl"), "hasAlarm", a));
            }
            mark.putAll(m("hasAlarm", alarm, "floorList", floors));
        } else {
            List<Object> msgs = new ArrayList<>();
            for (Map<String, Object> msg : list("messages"))
                if (msg.get("_res").equals(x.get("SysCode")) && num(msg, "State") == 0)
                    msgs.add(m("id", msg.get("ID"), "name", msg.get("SubTypeDescribe"), "time", msg.get("CreateTime")));
            mark.putAll(m("syscode", x.get("SysCode"), "userCapability", x.containsKey("UserCapability") ? x.get("UserCapability") : "1,2",
                    "hasAlarm", !msgs.isEmpty(), "msgList", msgs));
            if (type == 3) mark.putAll(m("imgUrl", "", "EzvizFlag", x.get("EzvizFlag"), "EzvizCameraID", x.get("EzvizCameraID")));
        }
        return mark;
    }

    private boolean mapAlarm(String mapId, int depth) {
        Map<String, Object> map = first(list("maps"), e -> e.get("id").equals(mapId));
        if (map == null || depth > 3) return false;
        for (Map<String, Object> mk : (List<Map<String, Object>>) map.get("marks")) {
            Map<String, Object> mark = num(mk, "type") == 1 ? m("hasAlarm", mapAlarm(str(mk, "ref"), depth + 1)) : mark(mk);
            if (mark != null && Boolean.TRUE.equals(mark.get("hasAlarm"))) return true;
        }
        return false;
    }

    // ---- alarm subsystems and zones

    private Map<String, Object> alarms(String name, Map<String, String> q) {
        String id = p(q, "controlUnitID", "subsystemID", "regionID", "id");
        String codes = p(q, "sysCode", "syscode", "sysCodes", "syscodes", "subsystemSysCode", "zoneSysCode");
        switch (name) {
            case "getSubsystemFromControlUnit": {
                List<Object> subs = new ArrayList<>();
                for (Map<String, Object> s : list("subsystems")) if (id.isEmpty() || id.equals(s.get("_unit"))) subs.add(s);
                return ok(m("TotalCount", subs.size(), "SubsystemList", page(subs, q)));
            }
            case "getZoneFromSubsystem": case "getZoneFromRegion": {
                Map<String, Object> sub = first(list("subsystems"), s -> codes.equals(s.get("SysCode")));
                String owner = sub != null ? str(sub, "ID") : id, link = name.endsWith("Region") ? "_region" : "_subsystem";
                List<Object> zones = new ArrayList<>();
                for (Map<String, Object> z : list("zones")) if (owner.equals(z.get(link))) zones.add(z);
                return ok(m("TotalCount", zones.size(), "ZoneList", page(zones, q)));
            }
            case "getStatusBySyscode": {
                List<Object> states = new ArrayList<>();
                for (String code : codes.split(","))
                    for (String kind : new String[]{"subsystems", "zones", "doors", "cameras"}) {
                        Map<String, Object> x = first(list(kind), e -> code.equals(e.get("SysCode")));
                        if (x != null) states.add(m("SysCode", code, "Status", x.containsKey("Status") ? x.get("Status")
                                : x.containsKey("State") ? x.get("State") : x.get("IsOnline"), "Bypass", x.get("Bypass")));
                    }
                return ok(m("StatusList", states));
            }
        }
        boolean zone = name.equals("controlZone");
        int cmd = ip(q, -1, "type", "controlType", "command", "cmd");
        List<Map<String, Object>> targets = new ArrayList<>();
        for (String code : (codes.isEmpty() ? id : codes).split(","))
            for (Map<String, Object> x : list(zone ? "zones" : "subsystems")) if (code.equals(x.get("SysCode")) || code.equals(x.get("ID"))) targets.add(x);
        if (targets.isEmpty()) return err(231, zone ? "防区不存在" : "子系统不存在");
        if (cmd < 0 || cmd > 3) return err(231, "不支持的控制命令");
        for (Map<String, Object> x : targets) {
            if (zone && cmd != 3) x.put("Bypass", cmd == 2 ? 1 : 0);
            else if (zone) x.put("Status", 0);
            else if (cmd != 3) x.put("Status", cmd);
            else for (Map<String, Object> z : list("zones")) if (x.get("ID").equals(z.get("_subsystem"))) z.put("Status", 0);
        }
        return ok(null);
    }

    // ---- visitors

    private Map<String, Object> visitors(String name, Map<String, String> q) {
        switch (name) {
            case "getVisitorIdentity": {
                List<Object> ids = new ArrayList<>(list("identities"));
                return ok(m("VisitorIdentitys", Json.json(page(ids, q), false)));
            }
            case "getDepartment": {
                String who = p(q, "masterName", "name");
                List<Object> deps = new ArrayList<>();
                for (Map<String, Object> d : list("departments"))
                    if (contains(str(d, "personName"), who) || contains(str(d, "name"), who))
                        deps.add(pick(d, "id", "name", "personName"));
                return ok(m("Department", Json.json(deps, false)));
            }
            case "getVisitorInfo": {
                String code = p(q, "cardCode", "code");
                Map<String, Object> v = first(list("visitors"), x -> code.equals(x.get("CardNum")) || code.equals(x.get("VisitorSyscode")));
                return v == null ? err(231, "未查询到预约信息") : ok(v);
            }
        }
        List<Map<String, Object>> all = list("visitors");
        Map<String, Object> found;
        if (ip(q, 0, "operateType") == 1) {
            String card = p(q, "cardNum");
            if (card.isEmpty()) card = String.format("%06d", 100000 + all.size() * 7919 % 900000);
            found = m("VisitorID", "v" + (all.size() + 1), "VisitorSyscode", p(q, "code").isEmpty() ? "vs" + (all.size() + 1) : p(q, "code"), "CardNum", card);
            all.add(found);
        } else {
            String id = p(q, "visitorID"), code = p(q, "code", "cardNum");
            found = first(all, x -> id.equals(x.get("VisitorID")) || (!code.isEmpty() && (code.equals(x.get("VisitorSyscode")) || code.equals(x.get("CardNum")))));
            if (found == null) return err(231, "未查询到预约信息");
        }
        Map<String, Object> v = found;
        String[][] fields = {{"visitorName", "VisitorName"}, {"visitorSex", "VisitorSex"}, {"phoneNumber", "PhoneNumber"},
                {"carNumber", "CarNumber"}, {"isVip", "IsVip"}, {"visitorPopulation", "Population"}, {"masterID", "MasterID"},
                {"reason", "Reason"}, {"startTime", "StartTime"}, {"endTime", "EndTime"}, {"credentials", "Credentials"},
                {"credentialsType", "CredentialsType"}, {"visitorIdentityID", "IdentityID"}};
        for (String[] f : fields) if (!p(q, f[0]).isEmpty()) v.put(f[1], p(q, f[0]));
        Map<String, Object> host = first(list("departments"), d -> d.get("id").equals(v.get("MasterID")) || d.get("personId").equals(v.get("MasterID")));
        if (host != null) v.putAll(m("MasterName", host.get("personName"), "MasterRoomNumber", host.get("room")));
        Map<String, Object> ident = first(list("identities"), d -> d.get("id").equals(String.valueOf(v.get("IdentityID"))));
        if (ident != null) v.put("IdentityName", ident.get("name"));
        v.put("_registered", 1);
        Map<String, Object> r = ok(null);
        r.put("Description", "登记成功，访问码" + v.get("CardNum"));
        return r;
    }

    // ---- push server (sys.do), media gateway, pictures, update file

    private String push(Map<String, String> q) {
        String action = p(q, "action"), user = p(q, "username");
        switch (action) {
            case "register":
                String id = "dev" + md5(user + p(q, "mac")).substring(0, 12);
                pushDevices.put(id, user);
                return "0," + id;
            case "pushserveraddr":
                return pushDevices.containsKey(p(q, "deviceid")) ? "0,127.0.0.1:" + xmppPort : "1,unknown device";
            case "logout":
                return pushDevices.remove(p(q, "deviceid")) != null ? "0,ok" : "1,unknown device";
            default:
                return "1,unknown action";
        }
    }

    /** XMPP node names are case-insensitive (the client lower-cases the device id). */
    synchronized boolean isPushDevice(String id) {
        return pushDevices.keySet().stream().anyMatch(d -> d.equalsIgnoreCase(id));
    }

    /** Title, text and ext ("id,subType,subTypeDescribe,createTime") of a message, as the push server sends them; null if unknown. */
    synchronized String[] pushText(String msgId) {
        Map<String, Object> x = first(list("messages"), m -> m.get("ID").equals(msgId));
        return x == null ? null : new String[]{str(x, "SubTypeDescribe"), str(x, "Name") + " " + str(x, "SubTypeDescribe"),
                String.join(",", str(x, "ID"), str(x, "SubType"), str(x, "SubTypeDescribe"), str(x, "CreateTime"))};
    }

    private Map<String, Object> mag(String method, Map<String, String> q, String body) {
        String xml = p(q, "param").isEmpty() ? body : q.get("param");
        if (!method.startsWith("query")) return ok(null);
        String code = tag(xml, "cameraindexcode");
        Map<String, Object> c = first(list("cameras"), x -> code.equals(x.get("IndexCode")) || code.equals(x.get("GbSysCode"))
                || code.equals(x.get("SysCode")) || code.equals(x.get("ID")));
        Map<String, Object> seg = m("BeginTime", tag(xml, "BeginTime"), "EndTime", tag(xml, "EndTime"), "RecordType", 1);
        boolean has = c != null && !str(c, "RecordPos").isEmpty() && !String.valueOf(seg.get("BeginTime")).isEmpty();
        if (method.contains("Ncg"))
            return ok(m("BComplete", 1, "Messages", has ? List.of(m("Pack", m("File", m("FileInfolist", m("Item", seg))))) : List.of()));
        return ok(m("BComplete", 1, "QueryResult", has ? m("SegmentList", List.of(seg), "SegmentListPlayUrl", "vod://" + c.get("SysCode")) : null));
    }

    /**
     * Pictures are generated, not stored. A known map or message picture path gets a coloured grid
     * PNG, which is cached by path. A platform server would return the image it holds.
     */
    private Reply picture(String path) {
        if (path == null) return new Reply(404, "text/plain", new byte[0]);
        byte[] img = pictures.get(path);
        if (img == null) {
            Map<String, Object> map = first(list("maps"), x -> path.equals(x.get("mapUrl")));
            boolean known = map != null || list("messages").stream().anyMatch(x -> ((List<?>) x.get("_pictures")).contains(path));
            if (!known) return new Reply(404, "text/plain", new byte[0]);
            img = map != null ? png((int) num(map, "width"), (int) num(map, "height"), path.hashCode(), "") : png(320, 240, path.hashCode(), "");
            pictures.put(path, img);
        }
        return new Reply(200, "image/png", img);
    }

    synchronized void setLatestVersion(String latest, int forceUpdate) {
        Map<String, Object> v = (Map<String, Object>) data.get("version");
        v.put("latest", latest);
        v.put("forceUpdate", forceUpdate);
    }

    /**
     * The update file is a zip holding only update.txt, sent with the Android package content
     * type. It is not a real app package and cannot be installed.
     */
    private Reply download(String file) {
        Map<String, Object> v = (Map<String, Object>) data.get("version");
        if (!file.equals(v.get("file"))) return new Reply(404, "text/plain", new byte[0]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("update.txt"));
            zip.write(("version " + v.get("latest") + "\n" + v.get("updateInfo") + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, "application/vnd.android.package-archive", out.toByteArray());
    }

    /** A PNG of w x h pixels: a colour from the seed with a 40-pixel grid, and the digits of text in black. */
    static byte[] png(int w, int h, int seed, String text) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            int r = 90 + (seed & 0x7f), g = 120 + (seed >> 8 & 0x7f), b = 150 + (seed >> 16 & 0x69);
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    boolean line = x % 40 == 0 || y % 40 == 0, ink = ink(text, x, y);
                    raw.write(ink ? 0 : line ? 255 : r);
                    raw.write(ink ? 0 : line ? 255 : g);
                    raw.write(ink ? 0 : line ? 255 : b);
                }
            }
            Deflater d = new Deflater();
            d.setInput(raw.toByteArray());
            d.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[65536];
            while (!d.finished()) z.write(buf, 0, d.deflate(buf));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(out);
            o.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream ih = new DataOutputStream(ihdr);
            ih.writeInt(w);
            ih.writeInt(h);
            ih.write(new byte[]{8, 2, 0, 0, 0});
            chunk(o, "IHDR", ihdr.toByteArray());
            chunk(o, "IDAT", z.toByteArray());
            chunk(o, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Digits 0-9 in a 3x5 dot font (rows top down, 3 bits each). */
    private static final int[] FONT = {0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF};

    /** Whether pixel (x, y) is inked by the digits of text, drawn from (4, 5) with 4-pixel dots. */
    private static boolean ink(String text, int x, int y) {
        int cx = (x - 4) / 4, row = (y - 5) / 4, k = cx / 4, col = cx % 4;
        return x >= 4 && y >= 5 && row < 5 && col < 3 && k < text.length() && (FONT[text.charAt(k) - '0'] >> (14 - row * 3 - col) & 1) == 1;
    }

    private static void chunk(DataOutputStream o, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        o.writeInt(body.length);
        o.write(t);
        o.write(body);
        o.writeInt((int) crc.getValue());
    }

    // ---- helpers

    private static Map<String, Object> ok(Object params) {
        return m("Status", 200, "Description", "", "Params", params);
    }

    private static Map<String, Object> err(int status, String description) {
        return m("Status", status, "Description", description);
    }

    private static Reply text(String s) {
        return new Reply(200, "text/plain;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply xmlReply(Map<String, Object> r) {
        return new Reply(200, "application/xml;charset=UTF-8", Json.xml(r).getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) r.put((String) kv[k], kv[k + 1]);
        return r;
    }

    /** Copies keys; "New=Old" renames, "=_none" gives 0 and "=_one" gives 1. */
    private static Map<String, Object> pick(Map<String, Object> x, String... keys) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (String k : keys) {
            String[] kk = k.split("=");
            String from = kk[kk.length - 1];
            r.put(kk[0], from.equals("_none") ? 0 : from.equals("_one") ? 1 : x.get(from));
        }
        return r;
    }

    private List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) data.get(key);
    }

    private Map<String, Object> userOf(String name) {
        return first(list("users"), u -> name.equals(u.get("name")));
    }

    private long count(String key, String link, Object id) {
        return list(key).stream().filter(x -> id.equals(x.get(link))).count();
    }

    private static Map<String, Object> first(List<Map<String, Object>> l, java.util.function.Predicate<Map<String, Object>> f) {
        for (Map<String, Object> x : l) if (f.test(x)) return x;
        return null;
    }

    private static List<Object> page(List<Object> l, Map<String, String> q) {
        int size = ip(q, 0, "numPerPage", "pageSize", "number");
        if (size <= 0) return l;
        int from = Math.min(l.size(), (Math.max(1, ip(q, 1, "curPage", "pageNo")) - 1) * size);
        return new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
    }

    /** The first non-empty parameter of the given names, or "". */
    private static String p(Map<String, String> q, String... names) {
        for (String n : names) if (q.get(n) != null && !q.get(n).isEmpty()) return q.get(n);
        return "";
    }

    private static int ip(Map<String, String> q, int def, String... names) {
        try {
            String v = p(q, names);
            return v.isEmpty() ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String str(Map<String, Object> x, String k) {
        return x.get(k) == null ? "" : String.valueOf(x.get(k));
    }

    private static long num(Map<String, Object> x, String k) {
        Object v = x.get(k);
        return v instanceof Number ? ((Number) v).longValue() : v == null || v.toString().isEmpty() ? 0 : Long.parseLong(v.toString());
    }

    private static boolean contains(String s, String key) {
        return key == null || key.isEmpty() || s.toLowerCase().contains(key.toLowerCase());
    }

    private static boolean passwordMatches(String stored, String given) {
        return given != null && !given.isEmpty() && (given.equalsIgnoreCase(stored) || given.equalsIgnoreCase(md5(stored)));
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02X", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\."), y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int d = Integer.compare(k < x.length && !x[k].isEmpty() ? Integer.parseInt(x[k]) : 0, k < y.length && !y[k].isEmpty() ? Integer.parseInt(y[k]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static String tag(String xml, String name) {
        Matcher mt = Pattern.compile("<" + name + ">([^<]*)</" + name + ">", Pattern.CASE_INSENSITIVE).matcher(xml == null ? "" : xml);
        return mt.find() ? mt.group(1).trim() : "";
    }

    private static String now() {
        return new SimpleDateFormat(TIME).format(new Date());
    }

    private static long millis(String t) {
        return time(t, 0);
    }

    /** Epoch ms of "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss" or digits; def when blank or unreadable. */
    private static long time(String t, long def) {
        if (t == null || t.isEmpty()) return def;
        if (t.matches("\\d+")) return Long.parseLong(t);
        try {
            return new SimpleDateFormat(TIME).parse(t.replace('-', '/')).getTime();
        } catch (ParseException e) {
            return def;
        }
    }
}
