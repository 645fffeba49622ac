/*
 * Plain mutable record of one quiz question: fields start at Java defaults and are filled through
 * setters, and the getters hand back the stored references, not copies.
 */
package com.ixdavel.logoquiz.football.representations;

import java.util.ArrayList;
import java.util.List;

/**
 * One question row of pitanja.xls: the text, the correct answer, three wrong answers drawn from
 * the other rows, the crest's drawable name (or "none"), the points and the level.
 */
public class Pitanje {

    private String tekstPitanja;
    private String tacanOdgovor;
    /**
     * Starts as an empty list, so getNetacniOdgovori is non-null unless a setter passes null.
     */
    private List<String> netacniOdgovori = new ArrayList<>();
    private String fotografija;
    /**
     * Stays 0 unless set; the tests expect 5 for a row whose points cell is empty.
     */
    private int bodovi;
    /**
     * The tests expect no question above the player's level to be shown.
     */
    private int level;

    public String getTekstPitanja() {
        return tekstPitanja;
    }

    public void setTekstPitanja(String tekstPitanja) {
        this.tekstPitanja = tekstPitanja;
    }

    public String getTacanOdgovor() {
        return tacanOdgovor;
    }

    public void setTacanOdgovor(String tacanOdgovor) {
        this.tacanOdgovor = tacanOdgovor;
    }

    /**
     * Returns the live list, so adding to it changes this question.
     */
    public List<String> getNetacniOdgovori() {
        return netacniOdgovori;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show here.
     */
    public void setNetacniOdgovori(List<String> netacniOdgovori) {
        this.netacniOdgovori = netacniOdgovori;
    }

    public String getFotografija() {
        return fotografija;
    }

    public void setFotografija(String fotografija) {
        this.fotografija = fotografija;
    }

    public int getBodovi() {
        return bodovi;
    }

    public void setBodovi(int bodovi) {
        this.bodovi = bodovi;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
