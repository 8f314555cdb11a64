package billing;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the carrier billing service that an SMS purchase (type-1 IGP games) goes
 * through, and for a store's purchase answer: it records each purchase request and answers
 * unpaid. Only a test's own call to setPaid makes a product paid.
 */
public final class Billing {
    /** Each purchase request, as "product|price", in order. */
    public static final List<String> requests = new ArrayList<String>();
    private static final Set<String> paid = new HashSet<String>();

    private Billing() {
    }

    public static synchronized boolean purchase(String product, String price) {
        requests.add(product + "|" + price);
        System.out.println("billing: purchase " + product + " " + price + " -> "
                + (paid.contains(product) ? "paid" : "unpaid"));
        return paid.contains(product);
    }

    public static synchronized boolean isPaid(String product) {
        return paid.contains(product);
    }

    /** For tests only. */
    public static synchronized void setPaid(String product, boolean isPaid) {
        if (isPaid) {
            paid.add(product);
        } else {
            paid.remove(product);
        }
    }

    public static synchronized void reset() {
        requests.clear();
        paid.clear();
    }
}
