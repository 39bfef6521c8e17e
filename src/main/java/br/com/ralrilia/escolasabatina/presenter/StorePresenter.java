/*
 * Serves the store and library screens and records purchases. Both screens use a fixed list of
 * places with ids 0, 1 and 4. Those ids select lesson categories from LessonCategoryDAO for the
 * store, or the current user's library lessons from LibraryDAO. The map builders gather these
 * lists per place id. savePurchasedLesson writes a library row and marks the lesson purchased, and
 * it reports the purchase to the server when online. restorePurchasedLessons rebuilds the library
 * from lesson ids. Purchases are sent as e-commerce hits to two analytics trackers.
 */
package br.com.ralrilia.escolasabatina.presenter;

import android.content.Context;
import android.widget.Toast;

import br.com.ralrilia.escolasabatina.activity.MainApplication;
import br.com.ralrilia.escolasabatina.dao.LessonCategoryDAO;
import br.com.ralrilia.escolasabatina.dao.LessonDAO;
import br.com.ralrilia.escolasabatina.dao.LibraryDAO;
import br.com.ralrilia.escolasabatina.model.Lesson;
import br.com.ralrilia.escolasabatina.model.LessonCategory;
import br.com.ralrilia.escolasabatina.model.Library;
import br.com.ralrilia.escolasabatina.model.Place;
import br.com.ralrilia.escolasabatina.model.TransactionCommerce;
import br.com.ralrilia.escolasabatina.model.User;
import br.com.ralrilia.escolasabatina.session.SessionManager;
import br.com.ralrilia.escolasabatina.task.PurchasedLessonTask;
import br.com.ralrilia.escolasabatina.util.Utils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class StorePresenter {

    private static StorePresenter mInstance;
    private Context context;
    private LessonCategoryDAO lessonCategoryDAO;
    private LibraryDAO libraryDAO;
    private LessonDAO lessonDAO;
    private User mUser;

    /**
     * Returns the shared instance, built once with the first caller's context.
     */
    public static synchronized StorePresenter getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new StorePresenter(context);
        }
        return mInstance;
    }

    public StorePresenter(Context context) {
        this.context = context;
        this.lessonCategoryDAO = new LessonCategoryDAO(context);
        this.libraryDAO = new LibraryDAO(context);
        // Read once here. The library methods re-read it from the session before each query.
        this.mUser = SessionManager.getInstance(context).getCurrentUser();
        this.lessonDAO = new LessonDAO(context);
    }

    /**
     * A new list on each call. The ids 0, 1 and 4 are the keys that the switch statements below
     * handle.
     */
    public List<Place> getStorePlaces() {
        List<Place> storePlaces = new ArrayList<>();

        Place placeLessonsAdult = new Place(0, "Adultos");
        Place placeLessonsYoung = new Place(1, "Jovens");
        Place placeLessonsTeenager = new Place(4, "Adolescentes");

        storePlaces.add(placeLessonsAdult);
        storePlaces.add(placeLessonsYoung);
        storePlaces.add(placeLessonsTeenager);

        return storePlaces;
    }

    /**
     * Returns the same three places as getStorePlaces.
     */
    public List<Place> getLibraryPlaces() {
        List<Place> storePlaces = new ArrayList<>();

        Place placeLessonsAdult = new Place(0, "Adultos");
        Place placeLessonsYoung = new Place(1, "Jovens");
        Place placeLessonsTeenager = new Place(4, "Adolescentes");

        storePlaces.add(placeLessonsAdult);
        storePlaces.add(placeLessonsYoung);
        storePlaces.add(placeLessonsTeenager);

        return storePlaces;
    }

    /**
     * Ids 0 and 1 use dedicated DAO queries, while 4 and 10 pass the id through. Any other id
     * returns null. The place list never contains 10, so that case is reached only by direct
     * calls.
     */
    public List<LessonCategory> getAllStoreLessonCategoriesByPlaceId(int placeID) {

        switch (placeID) {
            case 0:
                return this.lessonCategoryDAO.getAllLessonCategoriesAdults();
            case 1:
                return this.lessonCategoryDAO.getAllLessonCategoriesYoung();
            case 4:
                return this.lessonCategoryDAO.getAllLessons(4);
            case 10:
                return this.lessonCategoryDAO.getAllLessons(10);
        }

        return null;
    }

    /**
     * Every listed id returns the same full library of the current user. placeID only chooses
     * between that list and null, and null comes back for ids outside 0, 1, 3, 4 and 10.
     */
    public List<Lesson> getAllLibrariesLessonByPlaceId(int placeID) {
        mUser = SessionManager.getInstance(context).getCurrentUser();

        switch (placeID) {
            case 0:
                return this.libraryDAO.getAllLibraryLessons(mUser);
            case 1:
                return this.libraryDAO.getAllLibraryLessons(mUser);
            case 4:
                return this.libraryDAO.getAllLibraryLessons(mUser);
            case 3:
                return this.libraryDAO.getAllLibraryLessons(mUser);
            case 10:
                return this.libraryDAO.getAllLibraryLessons(mUser);
        }

        return null;
    }

    /**
     * Re-reads the session user so that a user switched since construction gets their own library.
     */
    public List<Lesson> getAllLibrariesLessonsUser() {
        mUser = SessionManager.getInstance(context).getCurrentUser();

        return this.libraryDAO.getAllLibraryLessons(mUser);
    }

    /**
     * Maps place id to its categories and skips places whose list is null or empty.
     */
    public Map<Integer, List<LessonCategory>> getStorePlaceLessonCategories() {

        List<Place> places = this.getStorePlaces();
        Map<Integer, List<LessonCategory>> lessonMap = new HashMap<Integer, List<LessonCategory>>();

        for (Place place : places) {
            List<LessonCategory> lessonCategories = this.getAllStoreLessonCategoriesByPlaceId(place.getId());

            if (lessonCategories != null && lessonCategories.size() > 0) {
                lessonMap.put(place.getId(), lessonCategories);
            }
            // Id 4 is always put, even when its list is null or empty. A caller therefore always
            // finds key 4.
            if (place.getId() == 4) {
                lessonMap.put(place.getId(), lessonCategories);
            }
        }

        return lessonMap;
    }

    /**
     * Keys with an empty library are left out. Since all three ids yield the same list, the map
     * holds either that list under 0, 1 and 4, or no keys at all.
     */
    public Map<Integer, List<Lesson>> getLibraryPlaceLessons() {
        List<Place> places = this.getLibraryPlaces();
        Map<Integer, List<Lesson>> lessonMap = new HashMap<Integer, List<Lesson>>();

        for (Place place : places) {
            List<Lesson> lessons = this.getAllLibrariesLessonByPlaceId(place.getId());

            if (lessons != null && lessons.size() > 0) {
                lessonMap.put(place.getId(), lessons);
            }
        }

        return lessonMap;
    }

    /**
     * Always saves a library row for the user. Only a lesson not yet purchased is marked
     * purchased, given the library path and saved again. When the device is online, the purchase
     * is then reported to the server. Offline, the lesson stays marked locally, so later calls
     * skip the report.
     */
    public void savePurchasedLesson(Lesson lesson, User user) {
        LibraryDAO libraryDAO = new LibraryDAO(this.context);
        Library library = new Library(this.context, lesson, user.getUserId());
        libraryDAO.save(library);

        if (!lesson.getPurchased()) {
            LessonDAO lessonDAO = new LessonDAO(this.context);
            lesson.setPurchased(true);
            lesson.setPathLibrary(library.getPath());

            lessonDAO.save(lesson);

            if (Utils.isNetworkConnected(this.context)) {
                PurchasedLessonTask task = new PurchasedLessonTask(this.context, user.getUserId(), lesson.getSubissueid());

                try {
                    // get() blocks the calling thread until the task returns its boolean. The
                    // toast appears only on true, and exceptions are only printed.
                    if (task.execute().get()) {
                        Toast.makeText(context, "Compra com sucesso!", Toast.LENGTH_LONG).show();
                    }
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An empty id list does nothing. A null lessonIDs throws here, and nothing is saved when the
     * DAO finds no lessons.
     */
    public void restorePurchasedLessons(Long userID, List<String> lessonIDs) {
        if (lessonIDs.size() > 0) {
            List<Lesson> lessons = this.lessonDAO.getAllPurchasedLessonByUserGoogle(userID, lessonIDs);
            if (lessons != null && lessons.size() > 0) {
                this.libraryDAO.saveAll(lessons, userID);
            }
        }
    }

    /**
     * Sends two hits that share the order id as transaction id. The first carries revenue and
     * currency with tax and shipping fixed at zero. The second carries the item's name, SKU,
     * category, price and quantity. Any exception is shown as a toast instead of being thrown.
     */
    public void trackPurchaseWithTransaction(TransactionCommerce transaction) {
        try {
            String sku = transaction.getSku();
            String transactionID = transaction.getOrderId();
            String currencyCode = transaction.getCurrencyCode();
            String affiliation = transaction.getAffiliation();
            String transactionName = transaction.getName();
            String categoryName = transaction.getCategory();
            double price = transaction.getPrice();
            long quantity = transaction.getQuantity();
            double totalValue = transaction.getRevenue();
            double tax = 0;
            double shipping = 0;

            Map<String, String> dataTransaction = new HitBuilders.TransactionBuilder()
                    .setTransactionId(transactionID)
                    .setAffiliation(affiliation)
                    .setRevenue(totalValue)
                    .setTax(tax)
                    .setShipping(shipping)
                    .setCurrencyCode(currencyCode)
                    .build();

            sendDataTrackerCommerce(dataTransaction);

            Map<String, String> dataTransactionItem = new HitBuilders.ItemBuilder()
                    .setTransactionId(transactionID)
                    .setName(transactionName)
                    .setSku(sku)
                    .setCategory(categoryName)
                    .setPrice(price)
                    .setQuantity(quantity)
                    .setCurrencyCode(currencyCode)
                    .build();

            sendDataTrackerCommerce(dataTransactionItem);

        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the same map through both the app tracker and the e-commerce tracker, so every hit is
     * counted in each.
     */
    private void sendDataTrackerCommerce(Map<String, String> data) {
        MainApplication application = ((MainApplication) context.getApplicationContext());
        Tracker appTracker = application.getTracker(MainApplication.TrackerName.APP_TRACKER);
        Tracker ecommerceTracker = application.getTracker(MainApplication.TrackerName.ECOMMERCE_TRACKER);

        appTracker.send(data);
        ecommerceTracker.send(data);
    }
}
