/*
 * Plain holder for one saved equalizer preset: a row id, a name and five band values. It is filled
 * either through a constructor or through the setters and read back through the getters, which
 * lets PresetDatabaseHandler map it to and from its table columns.
 */
package com.lanvilix.rmacreation.musicplayer.equalizer;

public class EqPreset {
    int _id;
    String _presetName;
    /**
     * Band values are held as strings, matching the TEXT columns of the preset table.
     */
    String _b0;
    String _b1;
    String _b2;
    String _b3;
    String _b4;

    /**
     * Empty preset meant to be filled step by step with the setters, as getAllEqPresets does.
     */
    public EqPreset(){

    }

    public EqPreset(int id, String name, String b0, String b1,String b2, String b3, String b4){
        this._id = id;
        this._presetName = name;
        this._b0 = b0;
        this._b1 = b1;
        this._b2 = b2;
        this._b3 = b3;
        this._b4 = b4;
    }

    /**
     * Leaves _id at its default 0, for a preset not yet stored; addPreset never writes the id, so
     * the database assigns one on insert.
     */
    public EqPreset(String name, String b0, String b1, String b2, String b3, String b4){
        this._presetName = name;
        this._b0 = b0;
        this._b1 = b1;
        this._b2 = b2;
        this._b3 = b3;
        this._b4 = b4;
    }

    public int get_id(){
        return this._id;
    }

    public String get_presetName(){
        return this._presetName;
    }

    public String get_b0(){
        return this._b0;
    }

    public String get_b1(){
        return this._b1;
    }

    public String get_b2(){
        return this._b2;
    }

    public String get_b3(){
        return this._b3;
    }

    public String get_b4(){
        return this._b4;
    }

    public void set_id(int id){
        this._id = id;
    }

    public void set_presetName(String name){
        this._presetName = name;
    }

    public void set_b0(String b0){
        this._b0 = b0;
    }

    public void set_b1(String b1){
        this._b1 = b1;
    }

    public void set_b2(String b2){
        this._b2 = b2;
    }

    public void set_b3(String b3){
        this._b3 = b3;
    }

    public void set_b4(String b4){
        this._b4 = b4;
    }

}
