package ir.co.telravan.simorq.commons.core.util.url.normalization;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Normalizing the query part of an URL.
 */

class QueryNormalizer {

    private static final Logger log = LoggerFactory.getLogger(QueryNormalizer.class);

	/**
	 *
	 * @param queryPart  the query part of an URL
	 * @return the same query part with sorted keys, or null if it has no entries
	 */
	public static String normalize(String queryPart) {
		// A null or empty query, or one holding only '&' separators, gives null rather than "".
		SortedMap<String, List<String>> query = parse(queryPart);
        String q=null;
        if (query != null && query.size() > 0) {
            q = join(query);
        }
        return q;
	}

	/**
	 * Import the query part as hash table
	 * @param queryPart the query part of an URL as string
	 * @return map with all query entries, each key with its values in their given order
	 */
    private static SortedMap<String, List<String>> parse(final String queryPart) {
        if (StringUtils.isEmpty(queryPart)) {
            return null;
        }
        // Empty pieces, as in "a=1&&b=2" or a trailing '&', are skipped below.
        String[] queryKeyValues = queryPart.split("&");
        // A repeated key keeps all its values, so "a=1&a=2" gives "a" the values "1" and "2".
        Map<String, List<String>> orderedQuery = new HashMap<>(queryKeyValues.length);

        for (String queryKeyValue : queryKeyValues) {
            if (queryKeyValue.length() < 1) {
                continue;
            }
            // Limit 2 keeps later '=' signs in the value: "a=b=c" gives key "a" and value "b=c".
            String[] keyValuePair = queryKeyValue.split("=", 2);
            // decode the keyvalue array result
            for (int i = 0; i < keyValuePair.length; i++) {
                try {
                    // A malformed escape, such as a stray '%', leaves the piece as it is.
                    keyValuePair[i] = URLDecoder.decode(keyValuePair[i], "UTF-8");
                }catch (UnsupportedEncodingException | IllegalArgumentException e){
                    log.warn(e.getMessage()+"  url :  "+queryPart);
                }
            }
            switch (keyValuePair.length) {
                case 1:
                    if (queryKeyValue.charAt(0) == '=') {
                        orderedQuery.computeIfAbsent("", k -> new ArrayList<>()).add(keyValuePair[0]);
                    } else {
                        // A bare key such as "flag" is written back as "flag=".
                        orderedQuery.computeIfAbsent(keyValuePair[0], k -> new ArrayList<>()).add("");
                    }
                    break;
                case 2:
                    orderedQuery.computeIfAbsent(keyValuePair[0], k -> new ArrayList<>()).add(keyValuePair[1]);
                    break;
                default:
            }

        }
        // TreeMap orders keys by their natural String order, so "b=1&a=2" becomes "a=2&b=1".
        return new TreeMap<>(orderedQuery);
    }

	/**
	 * Joins the sorted entries as key=value pairs separated by '&'.
	 * @param joinedParameters Query as hash table with sorted keys
	 * @return the joined query, or an empty string if there are no entries
	 */
	private static String join(final SortedMap<String, List<String>> joinedParameters) {
		if (joinedParameters == null || joinedParameters.isEmpty()) {
			return "";
		}
		StringBuffer queryVector = new StringBuffer(350);
		Iterator<Map.Entry<String,List<String>>> iterator = joinedParameters.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String,List<String>> parm = iterator.next();
			// Keys and values are written back encoded, so an '&', '=', '+' or '#' in them keeps its meaning;
			// a repeated key is written once for each of its values.
			for (Iterator<String> values = parm.getValue().iterator(); values.hasNext();) {
				queryVector.append(URLEncoder.encode(parm.getKey(), StandardCharsets.UTF_8))
						.append('=')
						.append(URLEncoder.encode(values.next(), StandardCharsets.UTF_8));
				if (values.hasNext() || iterator.hasNext()) {
					queryVector.append('&');
				}
			}
		}
		return queryVector.toString();
	}
}
