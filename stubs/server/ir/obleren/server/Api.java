// Stands in for the app's PHP backend: answers each script under /fitness/ from the Store.
package ir.obleren.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import ir.obleren.server.Store.*;

final class Api implements HttpHandler {

    private static final long MINUTE = 60000L;
    private static final int PAGE = 10;

    private final Store s;
    private final Gson gson = new Gson();
    private final Random random = new Random();

    Api(Store store) {
        this.s = store;
    }

    /** A page that sends the browser on to another address. */
    private static final class Redirect {
        final String location;

        Redirect(String location) {
            this.location = location;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            if ("POST".equals(ex.getRequestMethod())) {
                parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            }
            String script = ex.getRequestURI().getPath().substring("/fitness/".length());
            Object out;
            synchronized (s) {
                out = route(script, p);
            }
            if (out == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (out instanceof byte[]) {
                send(ex, 200, "image/jpeg", (byte[]) out);
            } else if (out instanceof Redirect) {
                String to = ((Redirect) out).location;
                ex.getResponseHeaders().set("Location", to);
                send(ex, 302, "text/html; charset=utf-8",
                        ("<html><body><a href=\"" + to + "\">" + to + "</a></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            into.put(decode(key), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private Object route(String script, Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        if (script.startsWith("uploads/")) return s.uploads.get(script);
        if (script.matches("payment_(diet|workout_plan|workout_video)\\.php")) return paymentPage(p);
        if (script.matches("purchase_\\w+\\.php")) {
            return new Redirect("return-pay-" + script.substring(9, script.length() - 4).replace('_', '-') + "://?success=0");
        }
        switch (script) {
            case "smsVerify.php": return smsVerify(p.get("user_name"));
            case "smsRegister.php": return smsRegister(p);
            case "deleteVerifyCode.php": return deleteVerifyCode(p.get("user_name"));
            case "insertData.php": return insertData(p);
            case "getuserData.php": return userData(s.user(p.get("user_name")));
            case "mainCheck.php": return m("dietStatus", dietStatus(p.get("user_name"), 0), "workoutStatus", workoutStatus(p.get("user_name")));
            case "update.php": return m("_value", s.version);
            case "Edit_personal.php": return editPersonal(p);
            case "profilepic.php": return profilePic(p);
            case "bodypic.php": return bodyPic(p);
            case "inbox.php": return inbox(type, p);
            case "getTutorialApi.php": return tutorials(p.getOrDefault("item_type", ""), intOf(p.get("page")));
            case "packages.php": return packages(p.get("mobile"));
            case "android.php":
            case "paymentsbzr.php":
            case "workout/bazaarToPayments.php": return bazaarReport(script, p);
            case "discount.php": return discount(p.get("key"), p.get("value"));
            case "comments.php": return m("comments", page(s.comments, intOf(p.get("page")) - 1, this::comment));
            case "questionShow.php": return questionShow(type, p);
            case "questionSend.php": return questionSend(type, p);
            case "coachSearch.php": return coachSearch(type, p);
            case "coach_review.php": return coachReview(type, p);
            case "chat_show.php": return chatShow(p);
            case "chat_send.php": return chatSend(type, p);
            case "diet/dietCheck.php": return dietCheck(p.get("user_name"), intOf(p.get("coach_id")));
            case "diet/getDiet.php": return getDiet(p.get("user_name"));
            case "diet/dietPackages.php": return s.dietPackages;
            case "diet/dietSingleRequest.php": return dietRequest(p);
            case "workout/workoutPackage.php": return s.workoutPackages;
            case "workout/planPackage.php": return s.planPackage;
            case "workout/getPlan.php": return getPlan(p.get("user_name"));
            case "workout/checkWorkoutPlan.php": return checkPlan(p.get("user_name"), intOf(p.get("coach_id")));
            case "workout/workout_package.php": return courses(p.get("user_name"));
            case "workout/workout_data.php": return courseData(p.get("user_name"), intOf(p.get("workout_id")));
            case "workout/workout_practice.php":
                return p.containsKey("readID")
                        ? readPractice(p.get("user_name"), intOf(p.get("readID")), intOf(p.get("dayID")))
                        : practices(p.get("user_name"), intOf(p.get("day_id")));
            case "workout/workout_read_day.php": return readDay(p.get("user_name"), intOf(p.get("dayID")));
            case "workout/workout_video.php": return videos(type, intOf(p.get("page")), intOf(p.get("show_type")));
            case "socialPic.php": return socialPic(p);
            default: return null;
        }
    }

    // ---- registration and profile

    private Object smsVerify(String userName) {
        if (userName == null || !userName.matches("09\\d{9}")) return r("wrong_number");
        Sms sms = s.sms.computeIfAbsent(userName, k -> new Sms());
        long now = System.currentTimeMillis();
        sms.sends.removeIf(t -> now - t >= 15 * MINUTE);
        if (sms.sends.size() >= 3) return r("limit_full");
        if (!sms.sends.isEmpty() && now - sms.sends.get(sms.sends.size() - 1) < 2 * MINUTE) return r("limit_kotah");
        sms.sends.add(now);
        sms.code = String.valueOf(1000 + random.nextInt(9000));
        // Unlike the backend this stands in for, which texts the code to the phone, this stub only
        // prints it to standard output, so the code has to be read from the server's console.
        System.out.println("SMS to " + userName + ": code " + sms.code);
        return r("sent");
    }

    private Object smsRegister(Map<String, String> p) {
        String userName = p.get("user_name");
        Sms sms = s.sms.get(userName);
        if (sms == null || sms.code == null || !sms.code.equals(p.get("verifyCode"))) return r("false");
        User u = s.user(userName);
        if (u == null) {
            u = new User();
            u.id = s.nextId();
            u.user_name = userName;
            s.users.add(u);
        }
        u.pusheid = p.get("pusheid");
        return r(u.height == null ? "true_newuser" : "true_olduser");
    }

    private Object deleteVerifyCode(String userName) {
        Sms sms = s.sms.get(userName);
        if (sms != null) sms.code = null;
        return r("deleted");
    }

    private Object insertData(Map<String, String> p) {
        User u = s.user(p.get("user_name"));
        if (u == null || blank(p.get("name")) || blank(p.get("height")) || blank(p.get("weight"))) {
            return m("response_confirm", "error");
        }
        u.name = p.get("name");
        u.city = p.get("city");
        u.age = intOf(p.get("age"));
        u.gender = intOf(p.get("gender"));
        u.height = p.get("height");
        u.weight = p.get("weight");
        u.waist = p.get("waist");
        u.arm_around = p.get("arm_around");
        u.thigh_legs = p.get("thigh_legs");
        u.idealweight = p.get("idealweight");
        for (User inviter : s.users) {
            if (inviter != u && p.get("inviteCode") != null && p.get("inviteCode").equals(String.valueOf(Long.parseLong(inviter.user_name)))) {
                u.invitedBy = inviter.user_name;
            }
        }
        return m("response_confirm", "confirm");
    }

    private Object userData(User u) {
        if (u == null) return m("hasPack", false, "packTime", 0, "dietCount", 0, "workout_expire", 0, "wallet", 0);
        return m("name", u.name, "height", u.height, "weight", u.weight, "age", u.age, "city", u.city,
                "gender", u.gender, "arm_around", u.arm_around, "waist", u.waist, "thigh_legs", u.thigh_legs,
                "idealweight", u.idealweight, "coach_diet_id", u.coach_diet_id, "coach_exercise_id", u.coach_exercise_id,
                "workout_expire", u.workoutPack() ? u.workoutExpire : 0, "wallet", u.wallet, "hasPack", u.hasPack(),
                "packTime", u.hasPack() ? u.packExpire : 0, "dietCount", u.dietCount, "profile_path", u.profile_path);
    }

    private Object editPersonal(Map<String, String> p) {
        User u = s.user(p.get("user_name"));
        if (u == null) return r("error");
        if (p.containsKey("name")) {
            u.name = p.get("name");
            u.city = p.get("city");
            u.age = intOf(p.get("age"));
            u.height = p.get("height");
            u.weight = p.get("weight");
            u.gender = intOf(p.get("gender"));
        }
        if (p.containsKey("waist")) {
            u.waist = p.get("waist");
            u.arm_around = p.get("arm_around");
            u.thigh_legs = p.get("thigh_legs");
        }
        if (p.containsKey("ideal_weight")) u.idealweight = p.get("ideal_weight");
        return r("ok");
    }

    private Object profilePic(Map<String, String> p) {
        User u = s.user(p.get("username"));
        String path = u == null ? null : upload("profile", p.get("profile_path"));
        if (path == null) return r("upload_error");
        u.profile_path = path;
        return r("upload_ok");
    }

    private Object bodyPic(Map<String, String> p) {
        return picture(p, "pic_front_path", "pic_back_path", "pic_left_path", "pic_right_path");
    }

    private Object socialPic(Map<String, String> p) {
        return "insert".equals(p.get("type")) ? picture(p, "before_pic", "after_pic") : r("upload_error");
    }

    /** Keeps the images sent in the given fields, with the other fields, for the coach; answers the bodypic/socialPic way. */
    private Object picture(Map<String, String> p, String... imageFields) {
        Picture pic = new Picture();
        pic.user_name = p.get("username");
        pic.fields.putAll(p);
        boolean any = false;
        for (String field : imageFields) {
            if (p.get(field) == null) continue;
            String path = upload("body", p.get(field));
            if (path == null) return r("upload_error");
            pic.fields.put(field, path);
            any = true;
        }
        if (!any || s.user(pic.user_name) == null) return r("upload_error");
        pic.created = System.currentTimeMillis();
        s.pictures.add(pic);
        return r("upload_ok");
    }

    /** Decodes Base64 text (with line breaks) and keeps the bytes; null when it is not an image. */
    private String upload(String folder, String base64) {
        if (blank(base64)) return null;
        try {
            byte[] bytes = Base64.getDecoder().decode(base64.replaceAll("\\s", ""));
            if (bytes.length == 0) return null;
            String path = "uploads/" + folder + "/" + s.nextId() + ".jpg";
            s.uploads.put(path, bytes);
            return path;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---- inbox, content, packages

    private Object inbox(String type, Map<String, String> p) {
        String userName = p.get("username");
        List<Inbox> mine = s.inbox.stream().filter(i -> i.user_name == null || i.user_name.equals(userName))
                .collect(Collectors.toList());
        switch (type) {
            case "visitcount":
                return r(String.valueOf(mine.stream().filter(i -> !s.inboxRead.contains(userName + ":" + i.id)).count()));
            case "main":
                return page(mine, intOf(p.get("page")) - 1, i -> m("id", i.id, "title", i.title, "description", i.description,
                        "image", i.image == null ? "" : i.image, "date", i.date(), "lastSeen", "",
                        "checked", s.inboxRead.contains(userName + ":" + i.id) ? "checked" : "unchecked"));
            case "visitinsert":
                int id = intOf(p.get("postid"));
                if (s.user(userName) == null || mine.stream().noneMatch(i -> i.id == id)) return r("error");
                s.inboxRead.add(userName + ":" + id);
                return r("ok");
            default:
                return null;
        }
    }

    private Object tutorials(String itemType, int page) {
        Function<Item, Object> item = i -> m("id", i.id, "title", i.title, "description", i.description,
                "image_url", i.image_url, "image", i.image, "video_url", i.video_url, "writer", i.writer, "date", i.date());
        switch (itemType) {
            case "article_10": return page(s.articles, 0, item);
            case "article": return page(s.articles, page, item);
            case "news": return page(s.news, page, item);
            case "cookings": return page(s.cookings, page, item);
            case "gym": return page(s.gym, page, item);
            case "sixpack": return page(s.sixpack, page, item);
            case "yoga": return newestFirst(s.yoga).stream().map(item).collect(Collectors.toList());
            default: return null;
        }
    }

    private Object packages(String mobile) {
        long invited = s.users.stream().filter(u -> mobile != null && mobile.equals(u.invitedBy)).count();
        List<Object> out = new ArrayList<>();
        for (Subscription sub : s.subscriptions) {
            out.add(m("packId", sub.packId, "name", sub.name, "priceInToman", sub.priceInToman,
                    "pricePerMonth", sub.pricePerMonth, "timeInDay", sub.timeInDay, "recommended", sub.recommended,
                    "features", sub.features, "offer", m("invitedCount", invited, "discount", sub.discount)));
        }
        return out;
    }

    private Object discount(String scope, String value) {
        for (Code c : s.discounts) {
            if (c.scope.equals(scope) && c.code.equalsIgnoreCase(value == null ? "" : value.trim())) {
                return m("status", "ok", "discount", c.expired ? 0 : c.percent);
            }
        }
        return m("status", "note_found", "discount", 0);
    }

    private Object comment(Comment c) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return m("fullName", c.fullName, "textMessage", c.textMessage, "createdAt", utc.format(new Date(c.created)),
                "imageUrl", c.imageUrl);
    }

    /** The ZarinPal pages: no gateway stands behind them, so nothing is paid and the page ends as cancelled. */
    private Object paymentPage(Map<String, String> p) {
        if (s.user(p.get("mobile")) == null) return new Redirect("http://response/failed?response=unknown_user");
        return new Redirect("http://response/cancel");
    }

    /** A purchase the app reports from Bazaar: kept, but no Bazaar stands behind it to verify the token, so nothing is paid. */
    private Object bazaarReport(String script, Map<String, String> p) {
        Map<String, String> report = new HashMap<>(p);
        report.put("script", script);
        s.bazaarReports.add(report);
        return script.startsWith("workout/") ? m("id", 0, "response", "not_verified") : r("not_verified");
    }

    // ---- questions

    private Object questionShow(String type, Map<String, String> p) {
        int page = intOf(p.get("page")) - 1;
        switch (type) {
            case "all_question":
                return page(filter(s.questions, q -> q.approved), page, this::question);
            case "favourite":
                return page(filter(s.questions, q -> q.user_name.equals(p.get("username"))), page, this::question);
            case "all_answer":
                int post = intOf(p.get("postid"));
                List<Answer> answers = filter(s.answers, a -> a.question_id == post);
                answers.sort(Comparator.comparingLong(a -> a.created));
                return answers.stream().skip((long) Math.max(page, 0) * PAGE).limit(PAGE).map(this::answer)
                        .collect(Collectors.toList());
            default:
                return null;
        }
    }

    private Object question(Question q) {
        User u = s.user(q.user_name);
        return m("id", q.id, "postid", q.id, "title", q.title, "description", q.description, "view", q.view,
                "date", q.date(), "commentValue", s.answers.stream().filter(a -> a.question_id == q.id).count(),
                "name", u == null ? "" : u.name, "gender", u == null ? 0 : u.gender, "profile", u == null ? null : u.profile_path,
                "private", q.isPrivate, "response", "", "note", "");
    }

    private Object answer(Answer a) {
        User u = a.user_name == null ? null : s.user(a.user_name);
        Coach c = s.coach(a.admin_id);
        if (u != null) {
            return m("id", a.id, "name", u.name, "description", a.description, "date", a.date(),
                    "profile", u.profile_path, "user_id", u.id, "specialty", "", "admin_id", 0);
        }
        return m("id", a.id, "name", c == null ? "" : c.fullname, "description", a.description, "date", a.date(),
                "profile", c == null ? null : c.profile, "user_id", 0, "specialty", c == null ? "" : c.specialty,
                "admin_id", a.admin_id);
    }

    private Object questionSend(String type, Map<String, String> p) {
        User u = s.user(p.get("user_name"));
        switch (type) {
            case "checkbefrsendquestion":
                return r(u != null && u.hasPack() ? "ok" : "expired");
            case "insert":
                if (u == null || blank(p.get("title")) || blank(p.get("description"))) return r("unsent1");
                if (!u.hasPack()) return r("expired");
                Question q = new Question();
                q.id = s.nextId();
                q.user_name = u.user_name;
                q.title = p.get("title");
                q.description = p.get("description");
                q.isPrivate = intOf(p.get("private"));
                q.created = System.currentTimeMillis();
                s.questions.add(q);
                return r("sent");
            case "replayuser":
                int post = intOf(p.get("post_id"));
                if (u == null || blank(p.get("description")) || s.questions.stream().noneMatch(x -> x.id == post)) {
                    return r("unsent");
                }
                Answer a = new Answer();
                a.id = s.nextId();
                a.question_id = post;
                a.user_name = u.user_name;
                a.description = p.get("description");
                a.created = System.currentTimeMillis();
                s.answers.add(a);
                return r("sent");
            case "view":
                int id = intOf(p.get("post_id"));
                s.questions.stream().filter(x -> x.id == id).forEach(x -> x.view++);
                return r("ok");
            default:
                return null;
        }
    }

    // ---- coaches, reviews, chat

    private Object coachSearch(String type, Map<String, String> p) {
        switch (type) {
            case "search":
                User u = s.user(p.get("username"));
                Coach diet = u == null ? null : s.coach(u.coach_diet_id);
                Coach exercise = u == null ? null : s.coach(u.coach_exercise_id);
                List<Object> out = new ArrayList<>();
                out.add(expert(diet != null ? diet : first("diet"), ""));
                out.add(expert(exercise != null ? exercise : first("exercise"), ""));
                return out;
            case "insert":
                User user = s.user(p.get("username"));
                Integer dietId = p.containsKey("coach_diet_id") ? intOf(p.get("coach_diet_id")) : null;
                Integer exerciseId = p.containsKey("coach_exersice_id") ? intOf(p.get("coach_exersice_id")) : null;
                if (user == null || (dietId != null && !is(dietId, "diet")) || (exerciseId != null && !is(exerciseId, "exercise"))) {
                    return r("error");
                }
                boolean same = (dietId == null || dietId == user.coach_diet_id) && (exerciseId == null || exerciseId == user.coach_exercise_id);
                if (dietId != null) user.coach_diet_id = dietId;
                if (exerciseId != null) user.coach_exercise_id = exerciseId;
                return r(same ? "exist" : "sent");
            case "diet_doctor":
                Coach c = s.coach(intOf(p.get("coach_diet_id")));
                return c == null ? null : expert(c, "ok");
            default:
                return null;
        }
    }

    private Coach first(String permission) {
        return s.coaches.stream().filter(c -> permission.equals(c.permission)).findFirst().orElse(null);
    }

    private boolean is(int coachId, String permission) {
        Coach c = s.coach(coachId);
        return c != null && permission.equals(c.permission);
    }

    private Object expert(Coach c, String response) {
        boolean diet = "diet".equals(c.permission);
        return m("id", c.id, "userId", 0, "dietId", diet ? c.id : 0, "exerciseId", diet ? 0 : c.id,
                "username", c.username, "fullname", c.fullname, "specialty", c.specialty, "bio", c.bio,
                "profile", c.profile == null ? "" : c.profile, "permission", c.permission, "response", response,
                "total_review", reviewCount(c.id));
    }

    private long reviewCount(int coachId) {
        return s.reviews.stream().filter(r -> r.coach_id == coachId).count();
    }

    /** A user may review a coach only after a diet or workout plan with that coach, asked for or received. */
    private boolean didWorkWith(String userName, int coachId) {
        Predicate<Request> req = q -> q.coach_id == coachId && q.user_name.equals(userName);
        Predicate<Program> prog = q -> q.coach_id == coachId && q.user_name.equals(userName);
        return s.planRequests.stream().anyMatch(req) || s.dietRequests.stream().anyMatch(req)
                || s.plans.stream().anyMatch(prog) || s.diets.stream().anyMatch(prog);
    }

    private Object coachReview(String type, Map<String, String> p) {
        int coachId = intOf(p.get("coach_id"));
        switch (type) {
            case "all_review":
                return page(filter(s.reviews, r -> r.coach_id == coachId), intOf(p.get("page")) - 1, r -> {
                    User u = s.user(r.user_name);
                    return m("id", r.id, "review", r.review, "name", r.name, "profile", u == null ? null : u.profile_path,
                            "date", r.date(), "response", "");
                });
            case "review_count":
                return r(String.valueOf(reviewCount(coachId)));
            case "before_send":
                return r(didWorkWith(p.get("username"), coachId) ? "ok" : "not_permission");
            case "send_review":
                if (s.coach(coachId) == null || blank(p.get("review")) || !didWorkWith(p.get("username"), coachId)) {
                    return r("unsend");
                }
                Review rv = new Review();
                rv.id = s.nextId();
                rv.coach_id = coachId;
                rv.user_name = p.get("username");
                rv.name = p.get("name");
                rv.review = p.get("review");
                rv.created = System.currentTimeMillis();
                s.reviews.add(rv);
                return r("send");
            default:
                return null;
        }
    }

    private List<Message> conversation(String userName, int coachId) {
        return filter(s.chats, c -> c.coach_id == coachId && c.user_name.equals(userName));
    }

    private Object chatShow(Map<String, String> p) {
        if (!"user_chat_show".equals(p.get("type"))) return null;
        return page(conversation(p.get("username"), intOf(p.get("adminid"))), intOf(p.get("page")) - 1,
                c -> m("id", c.id, "itemType", c.fromCoach ? ("pic".equals(c.kind) ? 3 : 1) : ("pic".equals(c.kind) ? 4 : 2),
                        "message", c.message == null ? "" : c.message, "date", c.date(),
                        "image", c.image == null ? "" : c.image, "response", ""));
    }

    private Object chatSend(String type, Map<String, String> p) {
        String userName = p.get("username");
        int coachId = intOf(p.get("adminid"));
        switch (type) {
            case "send_user":
                User u = s.user(userName);
                if (u == null || (coachId != u.coach_diet_id && coachId != u.coach_exercise_id) || s.coach(coachId) == null) {
                    return r("unsent");
                }
                Message msg = new Message();
                msg.kind = "pic".equals(p.get("message_type")) ? "pic" : "pm";
                if (msg.kind.equals("pic")) {
                    msg.image = upload("chat", p.get("image"));
                    if (msg.image == null) return r("unsent");
                } else {
                    msg.message = p.get("message");
                    if (blank(msg.message)) return r("unsent");
                }
                msg.id = s.nextId();
                msg.user_name = userName;
                msg.coach_id = coachId;
                msg.created = System.currentTimeMillis();
                s.chats.add(msg);
                return r("sent");
            case "send_user_visit":
                conversation(userName, coachId).forEach(c -> c.read = true);
                return r("ok");
            case "user_visitcount":
                return r(String.valueOf(conversation(userName, coachId).stream().filter(c -> c.fromCoach && !c.read).count()));
            default:
                return null;
        }
    }

    // ---- diet

    private String dietStatus(String userName, int coachId) {
        long now = System.currentTimeMillis();
        if (s.diets.stream().anyMatch(d -> d.user_name.equals(userName) && (coachId == 0 || d.coach_id == coachId) && d.until > now)) {
            return "user_have_diet";
        }
        if (s.dietRequests.stream().anyMatch(r -> r.user_name.equals(userName) && (coachId == 0 || r.coach_id == coachId) && !r.answered)) {
            return "user_request_sent";
        }
        return "user_request_not_sent";
    }

    private Object dietCheck(String userName, int coachId) {
        Coach c = s.coach(coachId);
        Program d = latest(s.diets, userName);
        return m("id", d == null ? 0 : d.id, "response", dietStatus(userName, coachId), "fullname", c == null ? "" : c.fullname,
                "total_review", reviewCount(coachId), "title", d == null ? "" : d.title);
    }

    private Object getDiet(String userName) {
        Program d = latest(s.diets, userName);
        if (d == null) return m("id", 0, "diet", "", "tip", "", "diet_time", 0, "time_in_day", 0, "response", "user_request_not_sent");
        return m("id", d.id, "diet", d.text, "tip", d.tip, "diet_time", d.until > System.currentTimeMillis() ? d.until : 0,
                "time_in_day", d.time_in_day, "response", "user_have_diet");
    }

    private Object dietRequest(Map<String, String> p) {
        User u = s.user(p.get("user_name"));
        int coachId = intOf(p.get("coach_diet_id"));
        if (u == null || !is(coachId, "diet") || u.dietCount <= 0) return r("unsent");
        u.dietCount--;
        Request req = new Request();
        req.id = s.nextId();
        req.user_name = u.user_name;
        req.coach_id = coachId;
        req.fields.putAll(p);
        req.created = System.currentTimeMillis();
        s.dietRequests.add(req);
        return r("sent");
    }

    // ---- workout plan

    private Object checkPlan(String userName, int coachId) {
        Coach c = s.coach(coachId);
        return m("id", 0, "response", planStatus(userName, coachId), "fullname", c == null ? "" : c.fullname,
                "total_review", reviewCount(coachId));
    }

    private String planStatus(String userName, int coachId) {
        long now = System.currentTimeMillis();
        if (s.plans.stream().anyMatch(x -> x.user_name.equals(userName) && x.coach_id == coachId && x.until > now)) {
            return "user_have_plan";
        }
        if (s.planRequests.stream().anyMatch(x -> x.user_name.equals(userName) && x.coach_id == coachId && !x.answered)) {
            return "user_request_sent";
        }
        // An ended plan still counts: the app then shows its end and the call for a new request.
        if (s.plans.stream().anyMatch(x -> x.user_name.equals(userName) && x.coach_id == coachId)) {
            return "user_have_plan";
        }
        return "user_request_not_sent";
    }

    private Object getPlan(String userName) {
        Program x = latest(s.plans, userName);
        if (x == null) return m("id", 0, "tip", "", "plan", "", "plan_time", 0, "time_in_day", 0, "date", "", "response", "");
        return m("id", x.id, "tip", x.tip, "plan", x.text, "plan_time", x.until > System.currentTimeMillis() ? x.until : 0,
                "time_in_day", x.time_in_day, "date", x.date(), "response", "user_have_plan");
    }

    /** 1 once the user has done part of a course or has a workout plan or a request for one. */
    private int workoutStatus(String userName) {
        User u = s.user(userName);
        boolean started = s.practicesDone.stream().anyMatch(k -> k.startsWith(userName + ":"))
                || s.daysDone.stream().anyMatch(k -> k.startsWith(userName + ":"))
                || (u != null && !"user_request_not_sent".equals(planStatus(userName, u.coach_exercise_id)));
        return started ? 1 : 0;
    }

    // ---- workout courses

    private boolean dayDone(String userName, Day d) {
        return s.daysDone.contains(userName + ":" + d.id);
    }

    private boolean open(String userName, Day d) {
        User u = s.user(userName);
        return u != null && (d.free == 1 || u.workoutPack());
    }

    private Object courses(String userName) {
        List<Object> out = new ArrayList<>();
        boolean previousDone = true;
        for (Course c : s.courses) {
            int total = 0;
            int done = 0;
            for (Week w : c.weeks) {
                for (Day d : w.days) {
                    total++;
                    if (dayDone(userName, d)) done++;
                }
            }
            int status = total == 0 ? 0 : !previousDone ? -1 : done == 0 ? 0 : done < total ? 1 : 2;
            if (total > 0) previousDone = done == total;
            out.add(m("id", c.id, "type", c.type, "name", c.name, "description", c.description, "description_2", c.description_2,
                    "status", status, "calories", c.calories, "image_header", c.image_header, "image_cover", c.image_cover,
                    "day_cover", c.day_cover, "video_url", c.video_url, "left_day", total - done,
                    "percent", total == 0 ? 0 : done * 100 / total));
        }
        return out;
    }

    private Object courseData(String userName, int courseId) {
        List<Object> out = new ArrayList<>();
        for (Course c : s.courses) {
            if (c.id != courseId) continue;
            for (Week w : c.weeks) {
                List<Object> days = new ArrayList<>();
                for (Day d : w.days) {
                    long done = d.practices.stream().filter(x -> s.practicesDone.contains(userName + ":" + x.id)).count();
                    int percent = dayDone(userName, d) ? 100 : d.practices.isEmpty() ? 0 : (int) (done * 100 / d.practices.size());
                    days.add(m("id", d.id, "title", d.title, "percent", percent, "free", d.free, "rest", d.rest));
                }
                out.add(m("id", w.id, "title", w.title, "days", days));
            }
        }
        return out;
    }

    private Object practices(String userName, int dayId) {
        Day d = s.day(dayId);
        List<Object> out = new ArrayList<>();
        if (d == null || !open(userName, d)) return out;
        boolean currentGiven = false;
        for (Practice x : d.practices) {
            boolean current = !currentGiven && !s.practicesDone.contains(userName + ":" + x.id);
            currentGiven |= current;
            out.add(m("id", x.id, "title", x.title, "image", x.image, "video_url", x.video_url,
                    "help_url", x.help_url == null ? "" : x.help_url, "description", x.description,
                    "set_number", x.set_number, "move_number", x.move_number, "move_2_number", x.move_2_number,
                    "second", x.second, "second_2", x.second_2, "second_rest_time", x.second_rest_time,
                    "current", current ? 1 : 0, "cat", x.cat == null ? "" : x.cat));
        }
        return out;
    }

    /** 1: done, more to do; 2: the day is finished; 0: refused. */
    private Object readPractice(String userName, int practiceId, int dayId) {
        Day d = s.day(dayId);
        if (d == null || !open(userName, d) || d.practices.stream().noneMatch(x -> x.id == practiceId)) return 0;
        s.practicesDone.add(userName + ":" + practiceId);
        if (d.practices.stream().allMatch(x -> s.practicesDone.contains(userName + ":" + x.id))) {
            s.daysDone.add(userName + ":" + d.id);
            return 2;
        }
        return 1;
    }

    private Object readDay(String userName, int dayId) {
        Day d = s.day(dayId);
        if (d == null || d.rest != 1 || !open(userName, d)) return 0;
        s.daysDone.add(userName + ":" + d.id);
        return 1;
    }

    private Object videos(String type, int page, int categoryId) {
        if ("category_home".equals(type)) return s.categories;
        if (!"home".equals(type)) return null;
        Category cat = s.categories.stream().filter(c -> c.id == categoryId).findFirst().orElse(null);
        return filter(s.videos, v -> v.category == categoryId).stream().skip((long) Math.max(page - 1, 0) * PAGE).limit(PAGE)
                .map(v -> m("id", v.id, "title", v.title, "image", v.image, "video_url", v.video_url,
                        "help_url", v.help_url == null ? "" : v.help_url, "description", v.description, "current", 0,
                        "cat", cat == null ? "" : cat.title))
                .collect(Collectors.toList());
    }

    // ---- helpers

    private static Map<String, Object> r(String response) {
        return m("response", response);
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    private static <T> List<T> filter(List<T> list, Predicate<T> keep) {
        return list.stream().filter(keep).collect(Collectors.toList());
    }

    private static <T extends Store.Dated> List<T> newestFirst(List<T> list) {
        List<T> sorted = new ArrayList<>(list);
        sorted.sort(Comparator.comparingLong((T d) -> d.created).reversed());
        return sorted;
    }

    /** Newest first, PAGE items a page, the first page being 0. */
    private static <T extends Store.Dated> List<Object> page(List<T> list, int page, Function<T, Object> map) {
        return newestFirst(list).stream().skip((long) Math.max(page, 0) * PAGE).limit(PAGE).map(map).collect(Collectors.toList());
    }

    private static Program latest(List<Program> list, String userName) {
        return list.stream().filter(x -> x.user_name.equals(userName)).max(Comparator.comparingLong(x -> x.created)).orElse(null);
    }

    private static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }

    private static int intOf(String v) {
        try {
            return v == null ? 0 : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
