package ir.obleren.net.model;

/**
 * Answer of the sign-in and upload scripts (response). hasPack and packTime are set locally from
 * MainModel.
 */
public class User {
    private String response;
    private boolean hasPack;
    private long packTime;

    public String getResponse() {
        return response;
    }

    public boolean hasPack() {
        return hasPack;
    }

    public void setHasPack(boolean hasPack) {
        this.hasPack = hasPack;
    }

    public long getPackTime() {
        return packTime;
    }

    public void setPackTime(long packTime) {
        this.packTime = packTime;
    }
}
