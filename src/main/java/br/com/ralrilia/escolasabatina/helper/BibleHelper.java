/*
 * Turns a Bible reference such as "Gênesis 1:1-3" into the text of those verses, read from JSON
 * asset files bundled with the app. obterVersos cleans the reference, splits it at the first space
 * into a book name and a chapter/verse part, and maps a Portuguese book name to its abbreviation
 * through mapBiblia. configuraCaminhoAsset turns that abbreviation and the version into an asset
 * path, which it leaves in the caminhoAsset field. getExtractContentFromFileStream2 then reads
 * that asset as text. The chapter and verses are checked against the JSON, and each outcome is
 * returned as a BibleResult with a numeric code and a text.
 */
package br.com.ralrilia.escolasabatina.helper;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the Context and the caminhoAsset path as instance state, so an instance needs a Context
 * before any asset can be read.
 */
public class BibleHelper {

    /**
     * Charset name given to InputStreamReader when getExtractContentFromFileStream2 is called with
     * utf8 set to true.
     */
    public final static String JSON_ENCODING = "UTF-8";
    /**
     * configuraCaminhoAsset only tests for NVI, so any other versao, including ARA or null, takes
     * the ARA folder.
     */
    public final static String ARA = "ARA";
    public final static String NVI = "NVI";

    /**
     * Keys are upper-case book names, in both accented and unaccented spellings, with numbered
     * books written without a space (for example "1SAMUEL"); values are the abbreviations that
     * become asset file names.
     */
    private static final Map<String, String> mapBiblia;
    static
    {
        mapBiblia = new HashMap<String, String>();
        mapBiblia.put("GÊNESIS", "Gn");
        mapBiblia.put("GENESIS", "Gn");
        mapBiblia.put("ÊXODO", "Êx");
        mapBiblia.put("EXODO", "Êx");
        mapBiblia.put("LEVÍTICO", "Lv");
        mapBiblia.put("LEVITICO", "Lv");
        mapBiblia.put("NÚMEROS", "Nm");
        mapBiblia.put("NUMEROS", "Nm");
        mapBiblia.put("DEUTERONÔMIO", "Dt");
        mapBiblia.put("DEUTERONOMIO", "Dt");
        mapBiblia.put("JOSUÉ", "Js");
        mapBiblia.put("JOSUE", "Js");
        mapBiblia.put("JUÍZES", "Jz");
        mapBiblia.put("JUIZES", "Jz");
        mapBiblia.put("RUTE", "Rt");
        mapBiblia.put("1SAMUEL", "1Sm");
        mapBiblia.put("2SAMUEL", "2Sm");
        mapBiblia.put("1REIS", "1Rs");
        mapBiblia.put("2REIS", "2Rs");
        mapBiblia.put("1CRÔNICAS", "1Cr");
        mapBiblia.put("1CRONICAS", "1Cr");
        mapBiblia.put("2CRÔNICAS", "2Cr");
        mapBiblia.put("2CRONICAS", "2Cr");
        mapBiblia.put("ESDRAS", "Ed");
        mapBiblia.put("NEEMIAS", "Ne");
        mapBiblia.put("ESTER", "Et");
        mapBiblia.put("JÓ", "Jó");
        mapBiblia.put("SALMOS", "Sl");
        mapBiblia.put("SALMO", "Sl");
        mapBiblia.put("PROVÉRBIOS", "Pv");
        mapBiblia.put("PROVERBIOS", "Pv");
        mapBiblia.put("ECLESIASTES", "Ec");
        mapBiblia.put("CANTARES", "Ct");
        mapBiblia.put("CÂNTICOS DOS CÂNTICOS", "Ct");
        mapBiblia.put("CANTICOS DOS CANTICOS", "Ct");
        mapBiblia.put("CÂNTICOS DOS CANTICOS", "Ct");
        mapBiblia.put("CANTICOS DOS CÂNTICOS", "Ct");
        mapBiblia.put("CÂNTICOS", "Ct");
        mapBiblia.put("CANTICOS", "Ct");
        mapBiblia.put("ISAÍAS", "Is");
        mapBiblia.put("ISAIAS", "Is");
        mapBiblia.put("JEREMIAS", "Jr");
        mapBiblia.put("LAMENTAÇÕES", "Lm");
        mapBiblia.put("LAMENTAÇOES", "Lm");
        mapBiblia.put("LAMENTACÕES", "Lm");
        mapBiblia.put("LAMENTACOES", "Lm");
        mapBiblia.put("EZEQUIEL", "Ez");
        mapBiblia.put("DANIEL", "Dn");
        mapBiblia.put("OSÉIAS", "Os");
        mapBiblia.put("OSEIAS", "Os");
        mapBiblia.put("JOEL", "Jl");
        mapBiblia.put("AMÓS", "Am");
        mapBiblia.put("AMOS", "Am");
        mapBiblia.put("OBADIAS", "Ob");
        mapBiblia.put("JONAS", "Jn");
        mapBiblia.put("MIQUÉIAS", "Mq");
        mapBiblia.put("MIQUEIAS", "Mq");
        mapBiblia.put("NAUM", "Na");
        mapBiblia.put("HABACUQUE", "Hc");
        mapBiblia.put("SOFONIAS", "Sf");
        mapBiblia.put("AGEU", "Ag");
        mapBiblia.put("ZACARIAS", "Zc");
        mapBiblia.put("MALAQUIAS", "Ml");
        mapBiblia.put("MATEUS", "Mt");
        mapBiblia.put("MARCOS", "Mc");
        mapBiblia.put("LUCAS", "Lc");
        mapBiblia.put("JOÃO", "Jo");
        mapBiblia.put("JOAO", "Jo");
        mapBiblia.put("ATOS", "At");
        mapBiblia.put("ROMANOS", "Rm");
        mapBiblia.put("1CORINTIOS", "1Co");
        mapBiblia.put("1CORÍNTIOS", "1Co");
        mapBiblia.put("2CORINTIOS", "2Co");
        mapBiblia.put("2CORÍNTIOS", "2Co");
        mapBiblia.put("GÁLATAS", "Gl");
        mapBiblia.put("GALATAS", "Gl");
        mapBiblia.put("EFÉSIOS", "Ef");
        mapBiblia.put("EFESIOS", "Ef");
        mapBiblia.put("FILIPENSES", "Fp");
        mapBiblia.put("COLOSSENSES", "Cl");
        mapBiblia.put("1TESSALONICENSES", "1Ts");
        mapBiblia.put("2TESSALONICENSES", "2Ts");
        mapBiblia.put("1TIMOTEO", "1Tm");
        mapBiblia.put("1TIMÓTEO", "1Tm");
        mapBiblia.put("2TIMOTEO", "2Tm");
        mapBiblia.put("2TIMÓTEO", "2Tm");
        mapBiblia.put("TITO", "Tt");
        mapBiblia.put("FILEMOM", "Fm");
        mapBiblia.put("HEBREUS", "Hb");
        mapBiblia.put("TIAGO", "Tg");
        mapBiblia.put("1PEDRO", "1Pe");
        mapBiblia.put("2PEDRO", "2Pe");
        mapBiblia.put("1JOÃO", "1Jo");
        mapBiblia.put("1JOAO", "1Jo");
        mapBiblia.put("2JOÃO", "2Jo");
        mapBiblia.put("2JOAO", "2Jo");
        mapBiblia.put("3JOÃO", "3Jo");
        mapBiblia.put("3JOAO", "3Jo");
        mapBiblia.put("JUDAS", "Jd");
        mapBiblia.put("APOCALIPSE", "Ap");
    }

    /**
     * Used only to reach the AssetManager when reading in asset mode.
     */
    private Context context = null;
    /**
     * Set by configuraCaminhoAsset and read by obterVersos on the very next step, so the path must
     * be configured before the asset is read.
     */
    private String caminhoAsset;

    /**
     * Appended after the book abbreviation to form the asset file name.
     */
    private static String sufixo = ".json";
    private static String prefixoNVI = "json/nvi/";
    private static String prefixoARA = "json/ara/";

    /**
     * Kept in a field and closed in the finally block of getExtractContentFromFileStream2.
     */
    private InputStream inputStream;

    public BibleHelper(Context c) {
        this.context = c;
    }

    /**
     * Result pair: codigo 0 with the verse text on success, or a negative code from -1 to -8 with
     * a short Portuguese message on failure; obterVersos sets the private fields directly.
     */
    public static class BibleResult {
        private int codigo;
        private String texto;

        public BibleResult(int codigo, String texto) {
            this.codigo = codigo;
            this.texto = texto;
        }

        public int getCodigo() {
            return codigo;
        }

        public String getTexto() {
            return texto;
        }
    }

    /**
     * Validates the reference step by step and returns at the first failed check, so each negative
     * code marks the stage that failed. A chapter or verse that is not a number makes
     * Integer.parseInt throw NumberFormatException, which this method does not catch.
     */
    public BibleResult obterVersos(String valor, String versao) {
        BibleResult result = new BibleResult(0, "");
        String linkVerse = valor;
        String response;
        String livro, capitulo, capituloVerse, versos;

        // Non-breaking-space entities from HTML text are turned into ordinary spaces, so the space
        // split below still finds the book name.
        if (linkVerse.indexOf("&nbsp;") != -1) {
            linkVerse = linkVerse.replace("&nbsp;", " ");
        }

        // Keeps only the text between the first ">" and the next "<". Example: "<a href=x>Jo
        // 3:16</a>" loses its first character, giving "a href=x>Jo 3:16</a>", and then yields "Jo
        // 3:16".
        if (linkVerse.contains("<")) {
            linkVerse = linkVerse.substring(1);
            linkVerse = linkVerse.substring(linkVerse.indexOf(">")+1, linkVerse.indexOf("<"));
        }

        // A reference with no space has no book/chapter separator and fails with -1.
        int i = linkVerse.indexOf(" ");
        if (i == -1) {
            result.codigo = - 1;
            result.texto = "Formato incorreto. (-1)";
            return result;
        }

        // Valida primeiro caractere
        char charAt = linkVerse.charAt(0);
        // The first character must be a letter or a digit, so numbered books such as "1Reis" pass.
        if (!Character.isAlphabetic(charAt) && !Character.isDigit(charAt)) {
            result.codigo = -2;
            result.texto = "Formato incorreto. (-2)";
            return result;
        }

        // Valida último caractere
        charAt = linkVerse.charAt(linkVerse.length()-1);
        // The reference must end in a digit, so a trailing chapter or verse number is required.
        if (!Character.isDigit(charAt)) {
            result.codigo = -3;
            result.texto = "Formato incorreto. (-3) ";
            return result;
        }

        // Formatação única
        linkVerse = String.valueOf(linkVerse.substring(0, 1).toUpperCase() + linkVerse.substring(1));

        // Lê o livro
        int ESPACO = linkVerse.indexOf(" ");
        // The book is everything before the first space. Example: "Gênesis 1:1" gives "Gênesis",
        // and the rest, with every space removed, becomes "1:1".
        livro = linkVerse.substring(0, ESPACO).replace(" ", "");

        // Verifica se o livro está na nossa coleção para pegar a chave e acessar o arquivo correto
        String livroChave = livro.toUpperCase();
        // A name found in the map is replaced by its abbreviation ("GÊNESIS" becomes "Gn"). A name
        // that is not found is kept as typed, with its first letter upper-cased, and used directly
        // as the file name.
        if (mapBiblia.containsKey(livroChave)) {
            livro = mapBiblia.get(livroChave);
        }

        // Formata a parte com o capítulo e versos
        capituloVerse = linkVerse.substring(ESPACO+1).replace(" ", "");

        // Obtém o caminho do asset
        configuraCaminhoAsset(versao, livro);

        // Obtém o conteúdo do aquivo asset
        response = getExtractContentFromFileStream2(caminhoAsset, true, true);

        // Verse text is gathered here. If nothing is ever added, the check after the try block
        // reports -8.
        versos = "";
        try {
            // The asset must hold a JSON array whose first element maps chapter-number keys to
            // chapters. A missing asset reads as an empty string, which makes this constructor
            // throw JSONException and leads to -8.
            JSONArray jsonArr = new JSONArray(response); // Obtém a parte inicial do arquivo
            JSONObject jsonObj = jsonArr.getJSONObject(0);
            // The number of keys is taken as the chapter count, so the chapters are expected to be
            // numbered 1 to n without gaps.
            int totalCapitulos = jsonObj.length();

            // A colon separates the chapter from the verse selection. Without one, the whole
            // chapter is returned by the else branch below.
            if (capituloVerse.contains(":")) {
                ESPACO = capituloVerse.indexOf(":");
                capitulo = capituloVerse.substring(0, ESPACO).replace(" ", "");
                capituloVerse = capituloVerse.substring(ESPACO+1).replace(" ", "");

                // Obtém a String versos (por exemplo: 1-5 ou 1,2,3 ou 1 ...)
                // Obtém o capítulo removendo os espaços
                // Faz a leitura do capítulo

                int chap = Integer.parseInt(capitulo);
                // The range check uses the parsed number, but the lookup below uses the string as
                // written. "03" passes this check, but getString then throws JSONException for the
                // missing key, which ends in -8.
                if (chap > totalCapitulos || chap < 1) {
                    result.codigo = -4;
                    result.texto = "Erro de capítulo. (-4)";
                    return result;
                }

                // Reads the chapter value as a string, and Gson parses that text into a map from
                // verse-number strings to verse texts.
                String values = jsonObj.getString(capitulo);
                Map<String, String> hashMap = new Gson().fromJson(values, new TypeToken<HashMap<String, String>>(){}.getType());
                if (hashMap == null) {
                    result.codigo = -5;
                    result.texto = "Erro de capitulo. (-5)";
                    return result;
                }

                // The verse count is the map size, so verse keys are expected to run from "1" to
                // maxVerse.
                int maxVerse = hashMap.size();

                // Four selection forms are handled: mixed lists with ranges ("1-3,5"), a single
                // range ("1-5"), a plain list ("1,2,3"), and a single verse ("16").
                if (capituloVerse.contains("-")) {
                    i = capituloVerse.indexOf("-");
                    if (capituloVerse.contains(",")) {
                        // Each comma-separated part is either a range or a single verse, and the
                        // parts are appended in the order written.
                        String[] listaVersos = capituloVerse.split(",");
                        for (String verse : listaVersos) {
                            if (verse.contains("-")) {
                                i = verse.indexOf("-");
                                int v1 = Integer.parseInt(verse.substring(0, i).replace(" ", ""));
                                int v2 = Integer.parseInt(verse.substring(i+1).replace(" ", ""));

                                // A range must go upward. Both "5-5" and "5-3" fail with -6.
                                if (v1 >= v2) {
                                    result.codigo = -6;
                                    result.texto = "Formato incorreto. (-6)";
                                    return result;
                                }

                                if (v1 < 1 || v1 > maxVerse) {
                                    result.codigo = -7;
                                    result.texto = "Erro de versículo. (-7)";
                                    return result;
                                }
                                if (v2 < 1 || v2 > maxVerse) {
                                    result.codigo = -7;
                                    result.texto = "Erro de versículo. (-7)";
                                    return result;
                                }

                                // Each verse in the range is appended as "number text ". For
                                // example, 1-2 gives "1 t1 2 t2 ", with a trailing space.
                                for (int j=v1; j<=v2; j++) {
                                    String verseAux = String.valueOf(j);
                                    versos = versos
                                            .concat(String.valueOf(j))
                                            .concat(" ")
                                            .concat(hashMap.get(verseAux))
                                            .concat(" ");
                                }
                            } else {
                                // A single verse inside a mixed list is looked up by its string as
                                // written, after its number has been range-checked.
                                int verseTmp = Integer.parseInt(verse);
                                if (verseTmp < 1 || verseTmp > maxVerse) {
                                    result.codigo = -7;
                                    result.texto = "Erro de versículo. (-7)";
                                    return result;
                                }
                                versos = versos
                                        .concat(verse)
                                        .concat(" ")
                                        .concat(hashMap.get(verse))
                                        .concat(" ");
                            }
                        }
                    } else {
                        // Uses the index of "-" found above. Example: "16-18" gives v1 = 16 and v2
                        // = 18.
                        int v1 = Integer.parseInt(capituloVerse.substring(0, i).replace(" ", ""));
                        int v2 = Integer.parseInt(capituloVerse.substring(i+1).replace(" ", ""));

                        if (v1 >= v2) {
                            result.codigo = -6;
                            result.texto = "Formato incorreto. (-6)";
                            return result;
                        }

                        if (v1 < 1 || v1 > maxVerse) {
                            result.codigo = -7;
                            result.texto = "Erro de versículo. (-7)";
                            return result;
                        }
                        if (v2 < 1 || v2 > maxVerse) {
                            result.codigo = -7;
                            result.texto = "Erro de versículo. (-7)";
                            return result;
                        }

                        // Reuses i as the loop counter, since its value as the dash index is no
                        // longer needed.
                        for (i=v1; i<=v2; i++) {
                            String verseAux = String.valueOf(i);
                            versos = versos
                                    .concat(String.valueOf(i))
                                    .concat(" ")
                                    .concat(hashMap.get(verseAux))
                                    .concat(" ");
                        }
                    }
                } else {
                    // Comma list without ranges, for example "1,3,5", which gives "1 t1 3 t3 5 t5
                    // ".
                    if (capituloVerse.contains(",")) {
                        String[] listaVersos = capituloVerse.split(",");
                        for (String verse : listaVersos) {
                            int verseTmp = Integer.parseInt(verse);
                            if (verseTmp < 1 || verseTmp > maxVerse) {
                                result.codigo = -7;
                                result.texto = "Erro de versículo. (-7)";
                                return result;
                            }
                            versos = versos
                                    .concat(verse)
                                    .concat(" ")
                                    .concat(hashMap.get(verse))
                                    .concat(" ");
                        }
                    } else {
                        // Single verse, for example "16" in "Jo 3:16".
                        int verseTmp = Integer.parseInt(capituloVerse);
                        if (verseTmp < 1 || verseTmp > maxVerse) {
                            result.codigo = -7;
                            result.texto = "Erro de versículo. (-7)";
                            return result;
                        }

                        // Obtém um único verso
                        String verse = capituloVerse;
                        // Unlike the other branches, this one assigns directly and adds no
                        // trailing space, giving "16 t16".
                        versos = verse
                                .concat(" ")
                                .concat(hashMap.get(verse));
                    }
                }

            } else {

                // Valida o capítulo
                int chap = Integer.parseInt(capituloVerse);

                // Whole-chapter request, such as "Sl 23", after the same range check as the colon
                // form.
                if (chap < 1 || chap > totalCapitulos) {
                    result.codigo = -4;
                    result.texto = "Erro de capítulo. (-4)";
                    return result;
                }

                // Leitura do capítulo
                String values = jsonObj.getString(capituloVerse);
                // Same chapter decoding as the colon branch: the chapter string is parsed by Gson
                // into a map of verse numbers to texts.
                Map<String, String> hashMap = new Gson().fromJson(values, new TypeToken<HashMap<String, String>>(){}.getType());
                if (hashMap == null) {
                    result.codigo = -5;
                    result.texto = "Erro de capitulo. (-5)";
                    return result;
                }

                // Obtém toda a lista de versos do capítulo
                for (i = 1; i <= hashMap.size(); i++) {
                    // Appends verses 1 up to the map size in numeric order as "number text ".
                    versos = versos
                            .concat(String.valueOf(i))
                            .concat(" ")
                            .concat(hashMap.get(String.valueOf(i)))
                            .concat(" ");
                }
            }
        } catch (JSONException e) {
            // JSON errors are only printed, and versos stays empty so that the result below
            // becomes -8.
            e.printStackTrace();
        }

        // Any gathered text is returned with the initial code 0. Otherwise the result is -8.
        if (versos != "") {
            result.texto = versos;
        } else {
            result.codigo = -8;
            result.texto = "Formato não suportado. (-8)";
        }

        return result;
    }

    /**
     * Builds the asset path from the version and the book. Example: NVI with "Gn" gives
     * "json/nvi/NVIGn.json", while any other version gives "json/ara/Gn.json".
     */
    private void configuraCaminhoAsset(String versao, String livro) {
        if (NVI.equals(versao)) {
            String fileName = "NVI" + livro;
            caminhoAsset = prefixoNVI
                    .concat(fileName)
                    .concat(sufixo);
        }
        else {
            caminhoAsset = prefixoARA
                    .concat(livro)
                    .concat(sufixo);
        }
    }

    /**
     * Reads a whole asset (when asset is true) or a file path (when asset is false) into a String,
     * using UTF-8 when utf8 is true or the platform default charset otherwise. Any IOException is
     * printed, and whatever was read so far, possibly an empty string, is returned.
     */
    public String getExtractContentFromFileStream2(String caminho, boolean asset, boolean utf8) {
        StringWriter writer = null;
        try {
            writer = new StringWriter();
            char[] buffer = new char[1024];
            try {
                // Asset mode needs the Context passed to the constructor, because the AssetManager
                // comes from it.
                if (asset) {
                    AssetManager assetManager = context.getAssets();
                    inputStream = assetManager.open(caminho);
                } else {
                    File file = new File(caminho);
                    inputStream = new FileInputStream(file);
                }
                Reader reader = null;
                try {
                    if (utf8) {
                        reader = new BufferedReader(new InputStreamReader(inputStream, JSON_ENCODING));
                    } else {
                        reader = new BufferedReader(new InputStreamReader(inputStream));
                    }
                    int n;
                    // Copies the text in chunks of up to 1024 characters until read returns -1 at
                    // the end of the stream.
                    while ((n = reader.read(buffer)) != -1) {
                        writer.write(buffer, 0, n);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } finally {
                // Closes the stream even when reading fails, as long as the field holds one.
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The writer is created before anything can throw, so a StringWriter always exists here to
        // return.
        return writer.toString();
    }

}
