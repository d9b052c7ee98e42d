/*
 * Resolves the physical table name for an entity class from its Table annotation, lower-casing the
 * result. Unsharded tables use tableName as is. Sharded tables read the shadingFiled value from
 * the given JSON and append "_" plus a four-digit node number from ShardUtils. A blank table name,
 * a blank shading field, or a missing, zero or blank shard value raises CFException.
 */
package com.cf88.service.shard;

import com.cf88.model.annotation.Table;
import com.cf88.service.exception.CFException;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 使用hash算法进行分表，表名如下： customer_0000, customer_0001
 */
public class TableShading<T> {
    public Logger log = LogManager.getLogger(getClass());
    /**
     * Both are fixed at construction, so an instance serves a single lookup.
     */
    Class<T> clazz = null;
    JSONObject json = null;

    public TableShading(Class<T> clazz,JSONObject json) {
        this.clazz = clazz;
        this.json = json;
    }
 

    public String getTableName() {
        try {
            // The checked reflection exceptions listed are printed and yield an empty name.
            // CFException is unchecked and not caught here, so it reaches the caller.
            return getShadingTableName().toLowerCase();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getShadingTableName() throws NoSuchFieldException,
            SecurityException, IllegalArgumentException, IllegalAccessException {
        Table table = clazz.getAnnotation(Table.class);
        boolean shading = table.shading();
        String tableName= table.tableName();
        if (StringUtils.isBlank(tableName)) {
            throw new CFException("tableName [" + tableName + "]\'  is  null");
        }
        if (!shading) {
            return tableName;
        }
        String shadingFiled = table.shadingFiled();
        if (StringUtils.isBlank(shadingFiled)) {
            throw new CFException("tableName [" + tableName + "]\'s  shadingFiled is  null");
        }
        Object ob = json.get(shadingFiled);
        if(ob == null){
            throw new CFException("tableName [" + tableName + "]'s shadingFiled:[" + shadingFiled + "] value is null, may be error");
        }
        // An Integer value uses its remainder by nodes; e.g. id 13 with 8 nodes gives
        // tableName_0005.
        if(ob instanceof Integer){
            int id = Integer.parseInt(ob.toString());
            if(id == 0){
                throw new CFException("shadingFiled value is zero, may be error");
            }
            return tableName+"_"+ShardUtils.getInstance(table.nodes()).getTableNode(id);
        }else{
            // Any other type, such as Long or String, is hashed through its string form.
            // ShardUtils turns a negative hash positive before taking the remainder.
            if(StringUtils.isBlank(ob.toString())){
                throw new CFException("tableName [" + tableName + "]\'s shadingFiled:[" + shadingFiled + "] value is null, may be error");
            }
            return tableName+"_"+ShardUtils.getInstance(table.nodes()).getTableNode(ob.toString());
        }        
    }
}
