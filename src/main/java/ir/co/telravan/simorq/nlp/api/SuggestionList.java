/*
 * Holds the spelling suggestions for one query string in a LinkedList and exposes them through the
 * List interface, where add keeps only the higher-scoring of two equal items. The selection and
 * printing methods each sort the backing list in place before reading from index 0, so calling any
 * of them reorders the list for later index-based reads. Score cutoffs come from the shared
 * SpellcheckerConfig.
 */
package ir.co.telravan.simorq.nlp.api;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Collection and List calls are forwarded to items. The exception is add(Suggestion), which goes
 * through addIfBetter; positional inserts and addAll do not remove duplicates.
 */
public class SuggestionList implements Serializable,Iterable<Suggestion>,Collection<Suggestion>, List<Suggestion> {

    private static final long serialVersionUID = 1L;
    /**
     * Passed on unchanged to the lists that top builds.
     */
    private String query;
    /**
     * threshold and count are only stored and returned through their accessors; no scoring here
     * uses them, and top does not copy them.
     */
    private int threshold;
    /**
     * Backed by a LinkedList, so itemAt(i) walks the list, and index loops such as those in top,
     * topWords and printTopTo take time that grows with the square of n.
     */
    private List<Suggestion> items;
    /**
     * Supplies the weight cutoffs for bestWordThresholded, confidentWord and countConfident; top
     * hands the same instance to the new list.
     */
    private SpellcheckerConfig config;

    private int count;

    public SuggestionList(String query,SpellcheckerConfig config)
    {
        this.query=query;
        items=new LinkedList<Suggestion>();
        this.config = config;
    }

    /**
     * returns a new list holding the first items of this list after sorting
     * @param size maximum number of items to keep
     * @return shrinked list
     */
    public SuggestionList top(int size)
    {
        sort();
        SuggestionList list=new SuggestionList(this.query,this.config);
        // n is the smaller of size and size(). For example, five items with size 3 copy indices 0
        // to 2, size 8 copies all five, and a negative size copies none.
        int n=size<=size()?size:size();
        for(int i=0;i<n;i++)
        {
            // On the fresh list, addIfBetter drops an item only when it equals one already copied
            // and has no higher score.
            list.addIfBetter(items.get(i));
        }
        return list;
    }

    /**
     * Sorts in place. True only when the best item has a non-zero last edit distance; an empty list
     * gives false.
     */
    public boolean hasMatch()
    {
        if(size()>0)
        {
            sort();
            return (items.get(0).getLastEditDistance()!=0);
        }
        else
            return false;
    }

    /**
     * Returns the top text plus the items that follow it while their score stays above half the
     * top score. Returns null for an empty list.
     */
    public List<String> topWords() {
        List<String> words = new ArrayList<>();
        if (size()>0) {
            sort();
            float topscore = itemAt(0).getScore();
            words.add(itemAt(0).getText());
            for(int i=1; i<size(); i++ ){
                // With scores 10, 6 and 4, the first two words are kept, since 6 > 5 but 4 is not.
                // The i < 4 test caps the loop at four words.
                if(i < 4 && itemAt(i).getScore() > 0.5*topscore)
                    words.add(itemAt(i).getText());
                else
                    break;
            }
        }
        else
            return null;

        // Four collected words, as with scores 10, 9, 8 and 7, make the result null rather than a
        // list.
        if(words.size()>3)
            return null;

        return words;
    }

    public String bestWord()
    {
        // Unthresholded, so any non-empty list yields the best item's text.
        return bestWordThresholded(false);
    }

    /**
     * returns most probable item in list
     */
    public String bestWordThresholded(boolean thresholded)
    {
        if(size()>0)
        {
            sort();
            if(thresholded)
            {
                // The test is strictly greater, so a top score equal to the minimum topmost weight
                // yields null.
                if(items.get(0).getScore()>config.getMinTopmostSuggestionWeight())
                    return items.get(0).getText();
                else
                    return null;
            }
            else
            {
                return items.get(0).getText();
            }
        }
        else
            return null;
    }

    public String confidentWord() {
        // Returns the top text only when it leads the runner-up by more than this fraction of its
        // own score. For example, scores 10 and 7 give (10 - 7) / 10 = 0.3, which passes a ratio
        // of 0.2 and fails one of 0.3.
        double ratio = config.getMinAutocorrectSuggestionWeight();
        if(this.size() < 2)
            return null;
        // top sorts items in place, so itemAt(0) and itemAt(1) below are read from the sorted
        // order.
        top(2);
        float topscore = this.itemAt(0).getScore();
        if((topscore - this.itemAt(1).getScore())/topscore > ratio)
            return this.itemAt(0).getText();
        return null;
    }

    /**
     * sorts elements of list according to their natural ordering
     */
    public void sort()
    {
        // Order comes from Suggestion's compareTo; the methods here read index 0 as the best item.
        Collections.sort(items);
    }


    public void printAll()
    {
        printTopTo(1000,System.out);
    }

    public void printTop(int n)
    {
        printTopTo(n,System.out);
    }

    public void printTo(PrintStream out)
    {
        printTopTo(1000,out);
    }

    /**
     * Sorts in place and prints at most limit rows. The header and the row format each have nine
     * columns and must stay aligned.
     */
    public void printTopTo(int limit,PrintStream out)
    {
        sort();

        // limit caps the printed rows; printAll and printTo pass 1000.
        int n=size()>limit?limit:size();

        float sw = 0;

        for(Iterator<Suggestion> it = iterator();it.hasNext();)
        {
            Suggestion item = it.next();
            sw += item.getScore();
        }

        out.printf("%-15s\t%-30s\t%-2s\t%-5s\t%-20s\t%-20s\t%-20s\t%-10s\t%s\n","پیشنهاد","طریقه ساخت","ED","کلمات","وزن فاصله ویرایشی","بسامد","ترکیب","جفت بسامد","وزن نهایی");
        for(int i=0;i<n;i++)
        {
            Suggestion item=itemAt(i);

            float w = item.getScore();

            out.printf("%-15s\t%-30s\t%-2d\t%-5d\t%-20s\t%-20s\t%-20s\t%-10s\t%.3f\n",item.getText(),item.getLabel(),item.getLastEditDistance(),item.getWordCount(),item.formatWeights(),item.formatScores(), item.formatFinalScores(), item.formatBigramScores(),w);
        }
    }

    public boolean addIfBetter(Suggestion item)
    {
        // Matches by Suggestion.equals and checks only the first equal item. If that item has a
        // lower score, it is removed and the new item is appended at the end. Otherwise the new
        // item is rejected and false is returned, so equal scores keep the existing item.
        boolean flag=true;
        for(Iterator<Suggestion> i=items.iterator();i.hasNext();)
        {
            Suggestion it=i.next();
            if(it.equals(item))
            {
                if(it.getScore()<item.getScore())
                    i.remove();
                else
                    flag=false;
                break;
            }
        }
        if(flag)
        {
            items.add(item);
            return true;
        }
        else
            return false;
    }

    public String getQuery() {
        return query;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setCount(int count) {
        this.count = count;
    }


    public int getCount() {
        return count;
    }

    /**
     * Returns the backing list itself, so changes made through it skip addIfBetter and show up in
     * this list.
     */
    public  List<Suggestion> getItems()
    {
        return items;
    }

    @Override
    public int size()
    {
        return items.size();
    }

    /**
     * calculates number of confidant words in list
     */
    public int countConfident(boolean thresholded)
    {
        // Unthresholded, every item counts. Thresholded, only scores strictly above the minimum
        // final suggestion weight count, and no sort is done.
        if(!thresholded)
            return size();
        int n=0;
        for(Suggestion item:items)
        {
            if(item.getScore()>config.getMinFinalSuggestionWeight())
            {
                n++;
            }
        }
        return n;
    }


    @Override
    public Iterator<Suggestion> iterator()
    {
        return items.iterator();
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }


    @Override
    public boolean contains(Object o) {
        return items.contains(o);
    }

    @Override
    public Object[] toArray() {
        return items.toArray();
    }

    @Override
    public Object[] toArray(Object[] a) {
        return items.toArray(a);
    }

    @Override
    public boolean remove(Object o) {
        return items.remove(o);
    }

    @Override
    public boolean containsAll(Collection c) {
        return items.containsAll(c);
    }

    @Override
    public boolean addAll(Collection c) {
        return items.addAll(c);
    }

    @Override
    public boolean removeAll(Collection c) {
        return items.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection c) {
        return items.retainAll(c);
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public boolean addAll(int index, Collection c) {
        return items.addAll(index, c);
    }

    @Override
    public boolean equals(Object o) {
        return items.equals(o);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }

    /**
     * These index helpers act directly on items; insertAt and replaceAt do not check for
     * duplicates.
     */
    public Suggestion itemAt(int i) { return items.get(i);}

    public Suggestion replaceAt(int i, Suggestion item) { return items.set(i,item);}

    public void insertAt(int i, Suggestion item) { items.add(i,item);}

    public Suggestion removeAt(int i) { return items.remove(i);}

    @Override
    public int indexOf(Object o) {
        return items.indexOf(o);
    }

    @Override
    public int lastIndexOf(Object o) {
        return items.lastIndexOf(o);
    }

    @Override
    public ListIterator<Suggestion> listIterator() {
        return items.listIterator();
    }

    @Override
    public ListIterator<Suggestion> listIterator(int index) {
        return items.listIterator(index);
    }

    @Override
    public List<Suggestion> subList(int fromIndex, int toIndex) {
        return items.subList(fromIndex, toIndex);
    }

    @Override
    public boolean add(Suggestion o) {
        // Can return false and leave the list unchanged when an equal item with an equal or higher
        // score is already present.
        return addIfBetter(o);
    }

    @Override
    public Suggestion remove(int index) {
        return removeAt(index);
    }

    @Override
    public void add(int index, Suggestion element) {
        insertAt(index, element);
    }

    @Override
    public Suggestion set(int index, Suggestion element) {
        return replaceAt(index, element);
    }

    @Override
    public Suggestion get(int index) {
        return itemAt(index);
    }
}
