// Stands in for the app's PHP backend: its data, kept in memory and loaded from /seed.json.
package ir.obleren.server;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Store {

    public static class Dated {
        /** Minutes before the load, as given in the seed. */
        public int ago;
        public long created;

        public String date() {
            return String.valueOf(Math.max(0, (System.currentTimeMillis() - created) / 60000));
        }
    }

    public static class User {
        public int id;
        public String user_name, name, city, height, weight, waist, arm_around, thigh_legs, idealweight, profile_path;
        public String pusheid, invitedBy;
        public int age, gender, coach_diet_id, coach_exercise_id, wallet, dietCount;
        /** Epoch ms; a time in the past means none. Only tests set these. */
        public long packExpire, workoutExpire;

        public boolean hasPack() {
            return packExpire > System.currentTimeMillis();
        }

        public boolean workoutPack() {
            return workoutExpire > System.currentTimeMillis();
        }
    }

    public static class Coach {
        public int id;
        public String username, fullname, specialty, bio, profile, permission;
    }

    public static class Item extends Dated {
        public int id;
        public String title, description, image_url, image, video_url, writer;
    }

    public static class Category {
        public int id;
        public String title, color;
    }

    public static class Video {
        public int id, category;
        public String title, description, image, video_url, help_url;
    }

    public static class Course {
        public int id, calories;
        public String type, name, description, description_2, image_header, image_cover, day_cover, video_url;
        public List<Week> weeks = new ArrayList<>();
    }

    public static class Week {
        public int id;
        public String title;
        public List<Day> days = new ArrayList<>();
    }

    public static class Day {
        public int id, free, rest;
        public String title;
        public List<Practice> practices = new ArrayList<>();
    }

    public static class Practice {
        public int id, set_number, move_number, move_2_number, second, second_2, second_rest_time;
        public String title, image, video_url, help_url, description, cat;
    }

    public static class Subscription {
        public int packId, pricePerMonth, timeInDay;
        public long priceInToman, recommended, discount;
        public String name;
        public List<String> features;
    }

    /** Served as is: the keys are those of the app's PurchaseModel. */
    public static class Pack {
        public int id, pack_id, month_count, time_in_day, position, recommended;
        public String title, description, price_in_toman, total_price_toman, price_discount, bazaar, bazaarOld;
        public List<String> features;
    }

    public static class Code {
        public String code, scope;
        public int percent;
        public boolean expired;
    }

    public static class Inbox extends Dated {
        public int id;
        /** Null for a message to every user. */
        public String user_name;
        public String title, description, image;
    }

    public static class Comment extends Dated {
        public String fullName, textMessage, imageUrl;
    }

    public static class Question extends Dated {
        public int id, view;
        public String user_name, title, description;
        @SerializedName("private")
        public int isPrivate;
        /** Listed for everyone only once approved; the asker sees it at once. */
        public boolean approved;
    }

    public static class Answer extends Dated {
        public int id, question_id, admin_id;
        /** Set for a user's reply, null for a coach's answer. */
        public String user_name;
        public String description;
    }

    public static class Review extends Dated {
        public int id, coach_id;
        public String user_name, name, review;
    }

    public static class Message extends Dated {
        public int id, coach_id;
        public String user_name, kind, message, image;
        public boolean fromCoach, read;
    }

    /** A diet or workout-plan request; answered once the coach has written the diet or plan. */
    public static class Request extends Dated {
        public int id, coach_id;
        public String user_name;
        public boolean answered;
        public Map<String, String> fields = new HashMap<>();
    }

    /** A diet or workout plan that a coach wrote; only tests add them. */
    public static class Program extends Dated {
        public int id, coach_id, time_in_day;
        public String user_name, title, text, tip;
        /** Epoch ms when the period ends. */
        public long until;
    }

    /** Body or before/after photos: the fields sent, each image field holding the stored path. */
    public static class Picture extends Dated {
        public String user_name;
        public Map<String, String> fields = new HashMap<>();
    }

    public static class Sms {
        public String code;
        public List<Long> sends = new ArrayList<>();
    }

    public String version;
    public List<User> users = new ArrayList<>();
    public List<Coach> coaches = new ArrayList<>();
    public List<Item> articles = new ArrayList<>(), news = new ArrayList<>(), cookings = new ArrayList<>(),
            gym = new ArrayList<>(), sixpack = new ArrayList<>(), yoga = new ArrayList<>();
    public List<Category> categories = new ArrayList<>();
    public List<Video> videos = new ArrayList<>();
    public List<Course> courses = new ArrayList<>();
    public List<Subscription> subscriptions = new ArrayList<>();
    public List<Pack> workoutPackages = new ArrayList<>(), dietPackages = new ArrayList<>();
    public Pack planPackage;
    public List<Code> discounts = new ArrayList<>();
    public List<Inbox> inbox = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();
    public List<Question> questions = new ArrayList<>();
    public List<Answer> answers = new ArrayList<>();
    public List<Review> reviews = new ArrayList<>();
    public List<Message> chats = new ArrayList<>();
    public List<Request> planRequests = new ArrayList<>(), dietRequests = new ArrayList<>();
    public List<Program> plans = new ArrayList<>(), diets = new ArrayList<>();
    public List<Picture> pictures = new ArrayList<>();
    public Map<String, Sms> sms = new HashMap<>();
    /** Bazaar purchases the app reported: the fields sent and "script"; none is verified. */
    public List<Map<String, String>> bazaarReports = new ArrayList<>();
    /** Uploaded images by their path under the base URL, e.g. "uploads/chat/7.jpg". */
    public Map<String, byte[]> uploads = new HashMap<>();
    /** "user_name:id" of practices done, days done and inbox messages read. */
    public Set<String> practicesDone = new HashSet<>(), daysDone = new HashSet<>(), inboxRead = new HashSet<>();
    private int seq = 1000;

    static Store load() {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            Store s = new Gson().fromJson(in, Store.class);
            long now = System.currentTimeMillis();
            List<List<? extends Dated>> dated = List.of(s.articles, s.news, s.cookings, s.gym, s.sixpack, s.yoga,
                    s.inbox, s.comments, s.questions, s.answers, s.reviews, s.chats);
            for (List<? extends Dated> list : dated) {
                for (Dated d : list) {
                    d.created = now - d.ago * 60000L;
                }
            }
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    public synchronized int nextId() {
        return ++seq;
    }

    public User user(String userName) {
        for (User u : users) {
            if (u.user_name.equals(userName)) return u;
        }
        return null;
    }

    public Coach coach(int id) {
        for (Coach c : coaches) {
            if (c.id == id) return c;
        }
        return null;
    }

    public Day day(int id) {
        for (Course c : courses) {
            for (Week w : c.weeks) {
                for (Day d : w.days) {
                    if (d.id == id) return d;
                }
            }
        }
        return null;
    }
}
