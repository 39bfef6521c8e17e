/*
 * Synchronizes the local lesson database for one user with the library the server returns, behind
 * a "Carregando..." progress dialog. doInBackground posts the user's id and first name and parses
 * the reply as a JSON array of categories. Each category holds an issues array, and an issue may
 * hold a subissues array. It first deletes stored categories, lesson categories and lessons whose
 * ids Lists.difference yields against the ids in the reply. It then saves or updates every
 * category, every issue as a LessonCategory and every subissue, or the issue itself, as a Lesson.
 * onPostExecute dismisses the dialog and shows a toast on failure.
 */
package br.com.ralrilia.escolasabatina.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import br.com.ralrilia.escolasabatina.dao.CategoryDAO;
import br.com.ralrilia.escolasabatina.dao.LessonCategoryDAO;
import br.com.ralrilia.escolasabatina.dao.LessonDAO;
import br.com.ralrilia.escolasabatina.helper.ConvertHelper;
import br.com.ralrilia.escolasabatina.model.Category;
import br.com.ralrilia.escolasabatina.model.DownloadedIssue;
import br.com.ralrilia.escolasabatina.model.Lesson;
import br.com.ralrilia.escolasabatina.model.LessonCategory;
import br.com.ralrilia.escolasabatina.model.User;
import br.com.ralrilia.escolasabatina.service.HttpClientWeb;
import br.com.ralrilia.escolasabatina.session.SessionAuth;
import br.com.ralrilia.escolasabatina.util.Constants;
import br.com.ralrilia.escolasabatina.util.Lists;
import br.com.ralrilia.escolasabatina.util.Prefs;
import br.com.ralrilia.escolasabatina.util.Utils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Boolean result is true only when the reply was parsed and stored and the preference flag was
 * committed.
 */
public class GetAllDataFromServerTask extends AsyncTask<Void, Void, Boolean> {

    private SessionAuth mSession;
    /**
     * Copied from user in doInBackground and read again in onPostExecute, where a null value keeps
     * the failure toast hidden.
     */
    private Long    mUserID;
    private Context context;
    private ProgressDialog progress;

    private List<Lesson> mLessons =  null;
    /**
     * onPostExecute shows the failure toast only while this is false.
     */
    boolean noError = false;
    /**
     * Supplies the SharedPreferences that receive the cache flag after a successful sync.
     */
    private Prefs prefs;
    private User user;


    /**
     * The dialog is built here with the given context, so onPreExecute only has to set its message
     * and show it; the same context is later used for DAOs and the toast.
     */
    public GetAllDataFromServerTask(Context context, User user){
        this.context = context;
        this.user = user;
        this.prefs = new Prefs(context);
        progress = new ProgressDialog(context);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        progress.setMessage("Carregando...");
        progress.show();
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        // Read on the background thread; a null id skips the request entirely and the method falls
        // through to return false.
        mUserID = user.getUserId();

        //We check first for the network
        if (mUserID != null && Utils.isNetworkConnected(this.context)) {

            String getAllResponse = null;

            // The request always goes to the production server constant.
            String urlServer = Constants.CPB_URL_SERVER_PRODUCTION;

            ConvertHelper convert = new ConvertHelper(context);
            // The request body carries only the user id as a string and the first name.
            String jsonString = convert.dataUserToLibraryJson(mUserID.toString(), user.getFirstName());
            Log.d("Json load library", jsonString);

            try{

                HttpClientWeb httpClientWeb = new HttpClientWeb();
                getAllResponse = httpClientWeb.post(urlServer, jsonString);
                // A reply that is not a JSON array throws JSONException, which is caught below and
                // turns into false.
                JSONArray listCategory = new JSONArray(getAllResponse);

                // An empty array skips both pruning and storing, yet the flag is still written and
                // true returned, so an empty reply leaves every stored row in place.
                if (listCategory.length() > 0) {
                    /**
                     * Inicio do registro e deleção das categorias
                     */
                    List<Long> idsCategories = Category.getObjectsIdsFromArray(listCategory);
                    CategoryDAO categoryDao = new CategoryDAO(context);
                    List<Long> categoriesDb = categoryDao.getAllCategoriesIdsByUser(mUserID.toString());

                    for (Long idCategory : Lists.difference(categoriesDb, idsCategories)) {
                        categoryDao.delete(idCategory.longValue());
                    }
                    // Each DAO is closed as soon as its pruning pass ends; the storing loop below
                    // opens fresh ones.
                    categoryDao.close();

                    /**
                     * Inicio do registro e deleção das categorias de edição
                     */
                    List<Long> idsLessonCategories = LessonCategory.getObjectsIdsFromArray(listCategory);
                    LessonCategoryDAO lessonCategoriesDao = new LessonCategoryDAO(context);
                    List<Long> lessonCategoriesDb = lessonCategoriesDao.getAllLessonCategoryIdsByUser(mUserID.toString());

                    for (Long idLessonCategory : Lists.difference(lessonCategoriesDb, idsLessonCategories)) {
                        lessonCategoriesDao.delete(idLessonCategory);
                    }

                    lessonCategoriesDao.close();

                    /**
                     * Inicio do registro e deleção das licões
                     */
                    List<Long> idsLessons = Lesson.getObjectsIdsFromArray(listCategory);
                    LessonDAO lessonDao = new LessonDAO(context);
                    List<Long> lessonsDb = lessonDao.getAllLessonIdsByUser(mUserID.toString());

                    for (Long idLesson : Lists.difference(lessonsDb, idsLessons)) {
                        lessonDao.delete(idLesson);
                    }
                    lessonDao.close();

                    /**
                     * Fim da deleção
                     */

                    for (int i = 0; i < listCategory.length(); i++) {

                        /*
                         * Preenchendo as categorias
                         */
                        String idCategoryServer = listCategory.getJSONObject(i).getString("id");
                        String descrCategory = listCategory.getJSONObject(i).getString("descr");
                        // order is read with getInt, which accepts a numeric string, and is turned
                        // back into an int below; a non-numeric value throws JSONException and
                        // ends the sync with false after earlier rows were already written.
                        String orderCategory = String.valueOf(listCategory.getJSONObject(i).getInt("order"));
                        // Every category must carry an issues array, or JSONException stops the
                        // whole sync.
                        JSONArray listLessons = listCategory.getJSONObject(i).getJSONArray("issues");

                        /**
                         * Inicio do registro das categorias
                         */

                        CategoryDAO dao = new CategoryDAO(context);

                        // The match is made by user id and description, not by the server id; the
                        // server id is stored through setLessonid in both branches below.
                        Category category = dao.getFirstCategoryByUser(mUserID, descrCategory);

                        // Both branches set the same four fields; the only difference is update
                        // versus save.
                        if (category != null) {
                            category.setLessonid(Long.parseLong(idCategoryServer));
                            category.setDescr(descrCategory);
                            category.setOrder(Integer.valueOf(orderCategory));
                            // userid is stored as an int, so intValue keeps only the low 32 bits
                            // of ids above Integer.MAX_VALUE.
                            category.setUserid(mUserID.intValue());

                            dao.update(category);
                        } else {
                            category = new Category();

                            category.setLessonid(Long.parseLong(idCategoryServer));
                            category.setDescr(descrCategory);
                            category.setOrder(Integer.valueOf(orderCategory));
                            category.setUserid(mUserID.intValue());

                            dao.save(category);
                        }

                        // A new CategoryDAO is opened and closed for every category in the loop.
                        dao.close();
                        /**
                         * Fim do registro das categorias
                         */

                        /*
                         * Preenchendo as diferentes edições de dentro das categorias
                         * A edição é um conjunto de lições de revista digital e, ela pode ser unica (é a lição)
                         * também.
                         */
                        for (int j = 0; j < listLessons.length(); j++) {

                            JSONArray subissues = null;

                            // The issue id is read as an int; it keys the lesson-category lookup
                            // and, cast to long, the lesson lookups below.
                            int idIssue = listLessons.getJSONObject(j).getInt("id");

                            // subissues stays null only when the key is absent. An empty subissues
                            // array stores no lesson at all, while a missing key stores the issue
                            // itself as a single lesson.
                            if (listCategory.getJSONObject(i).getJSONArray("issues").getJSONObject(j).has("subissues")) {
                                subissues = listCategory.getJSONObject(i).getJSONArray("issues").getJSONObject(j).getJSONArray("subissues");
                            }


                            /**
                             * Inicio do registro da categoria de lições
                             */

                            LessonCategoryDAO lessonCategoryDao = new LessonCategoryDAO(context);
                            // The lesson category is looked up by user id and issue id, and both
                            // branches below then overwrite the same fields from the issue JSON.
                            LessonCategory lessonCat = lessonCategoryDao.getFirstLessonCategoryByUser(mUserID, idIssue);

                            if (lessonCat == null) {
                                lessonCat = new LessonCategory();

                                lessonCat.setIssueid(idIssue);
                                lessonCat.setCategoryId(Long.parseLong(idCategoryServer));

                                String titleIssue = listLessons.getJSONObject(j).getString("title");
                                String coverIssue = listLessons.getJSONObject(j).getString("cover");
                                String subtitleIssue = listLessons.getJSONObject(j).getString("subtitle");
                                String priceIssue = listLessons.getJSONObject(j).getString("price");
                                // Only the exact string NO means not purchased, so "no", "YES" or
                                // an empty string all give true.
                                boolean isPurchased = !listLessons.getJSONObject(j).getString("purchased")
                                        .equals("NO");
                                String dateIssue = listLessons.getJSONObject(j).getString("date");

                                lessonCat.setTitle(titleIssue);
                                lessonCat.setCover(coverIssue);
                                lessonCat.setSubtitle(subtitleIssue);
                                lessonCat.setPrice(priceIssue);
                                lessonCat.setPurchased(isPurchased);
                                lessonCat.setDate(dateIssue);

                                // New issues are inserted; an existing row instead goes through
                                // update in the else branch.
                                lessonCategoryDao.save(lessonCat);

                            } else {
                                lessonCat.setIssueid(idIssue);
                                lessonCat.setCategoryId(Long.parseLong(idCategoryServer));

                                String titleIssue = listLessons.getJSONObject(j).getString("title");
                                String coverIssue = listLessons.getJSONObject(j).getString("cover");
                                String subtitleIssue = listLessons.getJSONObject(j).getString("subtitle");
                                String priceIssue = listLessons.getJSONObject(j).getString("price");
                                boolean isPurchased = !listLessons.getJSONObject(j).getString("purchased")
                                        .equals("NO");
                                String dateIssue = listLessons.getJSONObject(j).getString("date");

                                lessonCat.setTitle(titleIssue);
                                lessonCat.setCover(coverIssue);
                                lessonCat.setSubtitle(subtitleIssue);
                                lessonCat.setPrice(priceIssue);
                                lessonCat.setPurchased(isPurchased);
                                lessonCat.setDate(dateIssue);

                                lessonCategoryDao.update(lessonCat);
                            }

                            // The DAO is closed per issue, before the lessons of that issue are
                            // stored.
                            lessonCategoryDao.close();
                            /**
                             * Fim do registro da categoria de lições.
                             */


                            /*
                             * Preenchendo as diferentes lições das edições.
                             */
                            if (subissues != null) {

                                if (subissues.length() > 0) {

                                    DownloadedIssue downloadedIssue = null;

                                    for (int k = 0; k < subissues.length(); k++) {

                                        JSONObject issue = subissues.getJSONObject(k);

                                        long idSubissue = issue.getLong("id");


                                        /**
                                         * Inicio do registro da lição
                                         */

                                        LessonDAO lessonDAO = new LessonDAO(this.context);
                                        // Lessons inside an edition are keyed by user id, parent
                                        // issue id and sub-issue id.
                                        Lesson lessonDb = lessonDAO.getFindLessonByUser(mUserID, idIssue, idSubissue);

                                        if (downloadedIssue == null) {
                                            downloadedIssue = new DownloadedIssue();
                                        }

                                        if (lessonDb == null) {

                                            Lesson lesson = new Lesson();

                                            lesson.setSubissueid(issue.getLong("id"));
                                            // The issue id comes from lessonCat, which was set to
                                            // idIssue in either branch above.
                                            lesson.setIssueid(lessonCat.getIssueid());
                                            lesson.setTitle(issue.getString("title"));
                                            lesson.setSubtitle(issue.getString("subtitle"));
                                            lesson.setFile(issue.getString("file"));
                                            lesson.setCover(issue.getString("cover"));
                                            lesson.setDescr(issue.getString("descr"));
                                            lesson.setVersion(issue.getString("version"));
                                            lesson.setPrice(issue.getString("price"));
                                            // The product identifier is lowercased with the
                                            // device's default locale, so the stored value can
                                            // differ between locales for the same input.
                                            lesson.setProductIdentifier(issue.getString("productidentifier").toLowerCase(Locale.getDefault()));
                                            lesson.setDate(issue.getString("date"));
                                            lesson.setOrder(issue.getInt("order"));
                                            lesson.setPurchased(!issue.getString("purchased").equals("NO"));

                                            // pathZipped is the file URL's last path segment, e.g.
                                            // a file ending in /files/q1.zip gives q1.zip, and
                                            // pathUnzipped then becomes q1; replace removes every
                                            // ".zip" in the name, not only a trailing one.
                                            lesson.pathZipped = Uri.parse(lesson.getFile()).getLastPathSegment();
                                            lesson.pathUnzipped = lesson.pathZipped.replace(".zip","") ;

                                            lessonDAO.save(lesson);

                                        } else {

                                            // The update path copies the same fields as the insert
                                            // path, so a changed file, version or purchased flag
                                            // on the server overwrites the stored row.
                                            lessonDb.setSubissueid(issue.getLong("id"));
                                            lessonDb.setIssueid(lessonCat.getIssueid());
                                            lessonDb.setTitle(issue.getString("title"));
                                            lessonDb.setSubtitle(issue.getString("subtitle"));
                                            lessonDb.setFile(issue.getString("file"));
                                            lessonDb.setCover(issue.getString("cover"));
                                            lessonDb.setDescr(issue.getString("descr"));
                                            lessonDb.setVersion(issue.getString("version"));
                                            lessonDb.setPrice(issue.getString("price"));
                                            lessonDb.setProductIdentifier(issue.getString("productidentifier").toLowerCase(Locale.getDefault()));
                                            lessonDb.setDate(issue.getString("date"));
                                            lessonDb.setOrder(issue.getInt("order"));
                                            lessonDb.setPurchased(!issue.getString("purchased").equals("NO"));

                                            lessonDb.pathZipped = Uri.parse(lessonDb.getFile()).getLastPathSegment();
                                            lessonDb.pathUnzipped = lessonDb.pathZipped.replace(".zip","");

                                            lessonDAO.update(lessonDb);
                                        }

                                        // A LessonDAO is opened and closed for each subissue.
                                        lessonDAO.close();
                                        /**
                                         * Fim do registro da lição.
                                         */
                                    }
                                }
                            } else {
                                /*
                                 * Para as lições únicas que não estão dentro de uma edição.
                                 */

                                /**
                                 * Inicio do registro da lição
                                 */
                                LessonDAO lessonDAO = new LessonDAO(this.context);
                                // For an issue without subissues, the issue id is used as both the
                                // issue key and the sub-issue key.
                                Lesson lessonSingle = lessonDAO.getFindLessonByUser(mUserID, (long) idIssue, (long) idIssue);

                                // A freshly built Lesson has a null sub-issue id, which sends it
                                // to the save branch below.
                                if (lessonSingle == null) {
                                    lessonSingle = new Lesson();
                                }

                                DownloadedIssue downloadedIssue = null;

                                if (downloadedIssue == null) {
                                    downloadedIssue = new DownloadedIssue();
                                }

                                // A lesson without a sub-issue id is stored as new
                                if (lessonSingle.getSubissueid() == null) {

                                    Lesson lesson = lessonSingle;
                                    // The sub-issue id is set to the issue's own id, matching the
                                    // key used in the lookup above, so the next sync finds this
                                    // row.
                                    lesson.setSubissueid(listLessons.getJSONObject(j).getLong("id"));
                                    lesson.setIssueid(lessonCat.getIssueid());
                                    lesson.setTitle(listLessons.getJSONObject(j).getString("title"));
                                    lesson.setSubtitle(listLessons.getJSONObject(j).getString("subtitle"));
                                    lesson.setFile(listLessons.getJSONObject(j).getString("file"));
                                    lesson.setCover(listLessons.getJSONObject(j).getString("cover"));
                                    lesson.setDescr(listLessons.getJSONObject(j).getString("descr"));
                                    lesson.setVersion(listLessons.getJSONObject(j).getString("version"));
                                    lesson.setPrice(listLessons.getJSONObject(j).getString("price"));
                                    lesson.setProductIdentifier(listLessons.getJSONObject(j).getString("productidentifier").toLowerCase(Locale.getDefault()));
                                    lesson.setDate(listLessons.getJSONObject(j).getString("date"));
                                    lesson.setOrder(listLessons.getJSONObject(j).getInt("order"));
                                    lesson.setPurchased(!listLessons.getJSONObject(j).getString("purchased")
                                            .equals("NO"));

                                    // The same path derivation as for subissues applies, with the
                                    // issue's own file URL.
                                    lesson.pathZipped = Uri.parse(lesson.getFile()).getLastPathSegment();
                                    lesson.pathUnzipped = lesson.pathZipped.replace(".zip","") ;
                                    lessonDAO.save(lesson);

                                } else {
                                    lessonSingle.setSubissueid(listLessons.getJSONObject(j).getLong("id"));
                                    lessonSingle.setIssueid(lessonCat.getIssueid());
                                    lessonSingle.setTitle(listLessons.getJSONObject(j).getString("title"));
                                    lessonSingle.setSubtitle(listLessons.getJSONObject(j).getString("subtitle"));
                                    lessonSingle.setFile(listLessons.getJSONObject(j).getString("file"));
                                    lessonSingle.setCover(listLessons.getJSONObject(j).getString("cover"));
                                    lessonSingle.setDescr(listLessons.getJSONObject(j).getString("descr"));
                                    lessonSingle.setVersion(listLessons.getJSONObject(j).getString("version"));
                                    lessonSingle.setPrice(listLessons.getJSONObject(j).getString("price"));
                                    lessonSingle.setProductIdentifier(listLessons.getJSONObject(j).getString("productidentifier").toLowerCase(Locale.getDefault()));
                                    lessonSingle.setDate(listLessons.getJSONObject(j).getString("date"));
                                    lessonSingle.setOrder(listLessons.getJSONObject(j).getInt("order"));
                                    lessonSingle.setPurchased(!listLessons.getJSONObject(j).getString("purchased")
                                            .equals("NO"));

                                    lessonSingle.pathZipped = Uri.parse(lessonSingle.getFile()).getLastPathSegment();
                                    lessonSingle.pathUnzipped = lessonSingle.pathZipped.replace(".zip", "");
                                    // An existing single lesson is updated in place with every
                                    // field from the issue JSON.
                                    lessonDAO.update(lessonSingle);
                                }

                                // The DAO is closed per single-lesson issue.
                                lessonDAO.close();
                                /**
                                 * Fim do registro da lição.
                                 */
                            }
                        }
                    }
                }

                // Reached after every category was stored, or when the array was empty; commit
                // writes the flag synchronously on this background thread.
                SharedPreferences.Editor sharedPreferencesEditor = prefs.getPreferences().edit();
                sharedPreferencesEditor.putBoolean("issuesCacheOnExternalStorage", true);
                sharedPreferencesEditor.commit();

                // Rows written during this run stay in the database whatever the outcome; nothing
                // here undoes them.
                return true;

            } catch (IOException ioe) {
                // A network failure returns false, but deletions and saves that ran before it are
                // not undone here.
                ioe.printStackTrace();
                //We had an error
                return false;

            } catch (JSONException jsonE){
                // Missing keys or wrong value types anywhere in the reply land here and also
                // return false, leaving the rows already processed in place.
                jsonE.printStackTrace();
                return false;

            }
        }

        // Reached when the user has no id or no network connection is available.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // The dialog is dismissed for every result before any toast is shown.
        progress.dismiss();
        // The toast appears only for a false result with a known user id, e.g. an offline sync for
        // a logged-in user; with a null id the failure stays silent.
        if (!success && !noError) {
            if(mUserID != null) {
                Toast noToast =
                        Toast.makeText(context, "Não foi possível atualizar a lista de edicões.", Toast.LENGTH_SHORT);
                noToast.setGravity(Gravity.CENTER, 0, 0);
                noToast.show();
            }
        }
    }


}
