package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import com.zaldetra.arsys.qual.QualificationParser;
import com.zaldetra.arsys.qual.QualifierContext;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * ARQualifierHelper stores the context information and qualifier maps needed in order to parse qualification strings.
 */
public class ARQualifierHelper implements Cloneable, Serializable {

  private static final long serialVersionUID = -2625307522910422744L;

  private HashMap<String, Field> m_localFieldLabelMap = null; // Local field cache
  /**
   * Id maps are keyed by the field id written as a decimal string. For example, id 7 is stored
   * under "7".
   */
  private HashMap<String, Field> m_localFieldIdMap    = null; // Local field id cache
  /**
   * 0 means field names are used as labels. It also steers getLocalField and getRemoteField
   * between the local and remote maps.
   */
  private int                    m_vuiId = 0;

  private HashMap<String, Field> m_remoteFieldNameMap = null;
  private HashMap<String, Field> m_remoteFieldIdMap   = null;
  
  private native QualifierInfo parseQualification(String schemaName, String query, int vuiId)
      throws ARException;
  

  /**
   * Returns null until a local label map has been set. Config chooses between the native parser
   * and QualificationParser.
   */
  public QualifierInfo parseQualification(String schemaName, String query) throws ARException 
  {
    if(m_localFieldLabelMap==null)
	   return null;
    
    QualifierInfo qualifier=null;
	
    if(Config.getInstance().getUseLegacyQualParser())
	{
	   qualifier = parseQualification(schemaName, query, m_vuiId);
	}
	else
	{
	   // Local fields come from the id map, where each field appears once. Remote fields come from
	   // the name map. Either list stays null if its map is unset.
	   List<Field> localFieldCache=null;
	   List<Field> remoteFieldCache=null;
	   List<String> enumLabels = new ArrayList<String>();
	   if(m_localFieldIdMap!=null)
	       localFieldCache = new ArrayList<Field>(m_localFieldIdMap.values());
	   if(m_remoteFieldNameMap!=null)   
	       remoteFieldCache = new ArrayList<Field>(m_remoteFieldNameMap.values());
	   String enumLabel = null;
	   Field enumField = null;
	   // When vuiId is 0 and a remote name map exists, getLocalField answers from the remote maps.
	   enumField=getLocalField(String.valueOf(15));
	   if(enumField!=null)
	   {
		   // collect every label that maps to field 15
		   for (Iterator<String> iterator = m_localFieldLabelMap.keySet().iterator();
		        iterator.hasNext(); ) 
           {
			   enumLabel = iterator.next();
			   // Field 15 is never stored under its own label. Any label that matches here was
			   // added as the history alias in generateFieldMaps. Matching uses Field.equals.
			   if(m_localFieldLabelMap.get(enumLabel).equals(enumField))
			   {
			      enumLabels.add(enumLabel);
			   }
		   }
	   }
       QualifierContext qualCtx;
	   if(enumLabels!=null)
           qualCtx = new QualifierContext(localFieldCache,m_vuiId,"",remoteFieldCache,schemaName,enumLabels);
	   else
	       qualCtx = new QualifierContext(localFieldCache,m_vuiId,"",remoteFieldCache,schemaName);
	   qualifier = QualificationParser.parse(query,qualCtx);
  	}	
   return qualifier; 
  }

  /**
   * The local maps are rebuilt on every call. The remote maps are recreated only when sysFields is
   * non-empty; otherwise earlier remote maps remain. fields must be non-null.
   */
  public void generateFieldMaps(List<Field> fields, int vuiId, String historyFieldSuffix, List<Field> sysFields)
  {
 
    DataType fieldType = null;
    DisplayInstanceMap displayInstanceMap = null;
    Value vuiLabel = null;
    String historyFieldName = null;
    String fieldName = null;
    Field enumAliasField = null;

    m_localFieldLabelMap = new HashMap<String, Field>();
    m_localFieldIdMap = new HashMap<String, Field>();

    if (sysFields != null && sysFields.size() > 0) {
      m_remoteFieldNameMap = new HashMap<String, Field>();
      m_remoteFieldIdMap = new HashMap<String, Field>();
    }

    m_vuiId = vuiId;

    for (int x = 0; x < fields.size(); x++) {
      fieldType = DataType.toDataType(fields.get(x).getDataType());

      // don't bother with structural fields.
      if (DataType.COLUMN.equals(fieldType) || DataType.PAGE_HOLDER.equals(fieldType)
          || DataType.PAGE.equals(fieldType) || DataType.TABLE.equals(fieldType)
          || DataType.TRIM.equals(fieldType)) {
        continue;
      }

      displayInstanceMap = fields.get(x).getDisplayInstance();

      // With a view set, displayInstance must be non-null. The label is display property 20 for
      // that view, falling back to the field name.
      if (vuiId == 0) {
        fieldName = fields.get(x).getName();
      } else {
        vuiLabel = displayInstanceMap.getProperty(vuiId, new Integer(20));

        if (vuiLabel != null) {
          fieldName = vuiLabel.toString();
        } else {
          // no label found, set to system label
          fieldName = fields.get(x).getName();
        }
      }

      // Example: label "A" with a null or empty suffix gives "A-History".
      if (fields.get(x).getFieldID() == 7 && fieldName != null) {
        // store field 7 and construct the history field name from its label.
        if (historyFieldSuffix != null && historyFieldSuffix.length() > 0) {
          historyFieldName = fieldName + historyFieldSuffix;
        } else {
          historyFieldName = fieldName + "-History";
        }

        m_localFieldIdMap.put(Integer.valueOf(fields.get(x).getFieldID()).toString(), fields.get(x));
        // When two fields share a label, the later field replaces the earlier one in the label
        // map.
        m_localFieldLabelMap.put(fieldName, fields.get(x));
      } else if (fields.get(x).getFieldID() == 15 && fieldName != null) {
        // store field 15, we'll map the history field name to it
        enumAliasField = fields.get(x);
        // Field 15 goes only into the id map. Its one label is the history name added after the
        // loop, and only if field 7 was present.
        m_localFieldIdMap.put(Integer.valueOf(fields.get(x).getFieldID()).toString(), fields.get(x));
      }

      else if (fieldName != null) {
        m_localFieldIdMap.put(Integer.valueOf(fields.get(x).getFieldID()).toString(), fields.get(x));
        m_localFieldLabelMap.put(fieldName, fields.get(x));
      }
    }

    // This is done after the loop because fields 7 and 15 may come in either order.
    if (historyFieldName != null && enumAliasField != null) {
      m_localFieldLabelMap.put(historyFieldName, enumAliasField);
    }

    if (sysFields == null) {
      return;
    }

    for (int x = 0; x < sysFields.size(); x++) {
      fieldType = DataType.toDataType(sysFields.get(x).getDataType());

      // don't bother with structural fields.
      if (DataType.COLUMN.equals(fieldType) || DataType.PAGE_HOLDER.equals(fieldType)
          || DataType.PAGE.equals(fieldType) || DataType.TABLE.equals(fieldType)
          || DataType.TRIM.equals(fieldType)) {
        continue;
      }

      displayInstanceMap = sysFields.get(x).getDisplayInstance();
      // Remote fields always go by field name; vuiId is not consulted.
      fieldName = sysFields.get(x).getName();

      if (sysFields.get(x).getFieldID() == 7 && fieldName != null) {
        // store field 7 and construct the history field name from its name.
        // *Note: for remote fields, the history field suffix is set to "-History"
        historyFieldName = fieldName + "-History";

        m_remoteFieldIdMap.put(Integer.valueOf(sysFields.get(x).getFieldID()).toString(), sysFields
            .get(x));
        m_remoteFieldNameMap.put(fieldName, sysFields.get(x));
      } else if (sysFields.get(x).getFieldID() == 15 && fieldName != null) {
        // store field 15, we'll map the history field name to it
        enumAliasField = sysFields.get(x);
        m_remoteFieldIdMap.put(Integer.valueOf(sysFields.get(x).getFieldID()).toString(), sysFields
            .get(x));
      } else if (fieldName != null) {
        // sysFields go by name.
        m_remoteFieldIdMap.put(Integer.valueOf(sysFields.get(x).getFieldID()).toString(), sysFields
            .get(x));
        m_remoteFieldNameMap.put(fieldName, sysFields.get(x));
      }
    }

    // historyFieldName and enumAliasField are not reset between the two loops. If sysFields lacks
    // field 7 or 15, values found in fields are used here, provided a remote name map exists.
    if (historyFieldName != null && enumAliasField != null && m_remoteFieldNameMap != null) {
      m_remoteFieldNameMap.put(historyFieldName, enumAliasField);
    }
  }

  public int getVuiId() {
    return this.m_vuiId;
  }

  public HashMap<String, Field> getLocalFieldLabelMap() {
    return m_localFieldLabelMap;
  }

  public void setLocalFieldLabelMap(Map<String, Field> localFieldMap, int vuiId) {
    // The map must actually be a HashMap, or the cast throws ClassCastException. The view id is
    // replaced together with the map.
    this.m_localFieldLabelMap = (HashMap<String, Field>) localFieldMap;
    this.m_vuiId = vuiId;
  }

  public HashMap<String, Field> getRemoteFieldNameMap() {
    return m_remoteFieldNameMap;
  }

  public void setRemoteFieldNameMap(Map<String, Field> remoteFieldMap) {
    this.m_remoteFieldNameMap = (HashMap<String, Field>) remoteFieldMap;
  }

  public HashMap<String, Field> getLocalFieldIdMap() {
    return m_localFieldIdMap;
  }

  public void setLocalFieldIdMap(Map<String, Field> localFieldMap) {
    this.m_localFieldIdMap = (HashMap<String, Field>) localFieldMap;
  }

  public HashMap<String, Field> getRemoteFieldIdMap() {
    return m_remoteFieldIdMap;
  }

  public void setRemoteFieldIdMap(Map<String, Field> remoteFieldMap) {
    this.m_remoteFieldIdMap = (HashMap<String, Field>) remoteFieldMap;
  }

  /**
   * Returns local Field object given either local name or field Id
   * 
   * @param idOrName
   * @return Field
   */
  public Field getLocalField(String idOrName) {
    // Searches the local maps when the label map is unset, a view is set, or there is no remote
    // name map. Otherwise it searches the remote maps. Either way it tries the id first, then the
    // label or name.
    Field fd = null;
    int intIdOrName = 0;

    if (m_localFieldLabelMap == null || m_vuiId != 0 || m_remoteFieldNameMap == null) {
      // local side, map on field id first, then on label.
      if (fd == null && m_localFieldIdMap != null) {
        fd = m_localFieldIdMap.get(idOrName);
        if (fd == null) {
          intIdOrName = ConversionUtil.getIntValue(idOrName);
          if (intIdOrName != 0) {
            fd = m_localFieldIdMap.get(String.valueOf(intIdOrName));
          }
        }

      }

      if (fd == null && m_localFieldLabelMap != null) {
        fd = m_localFieldLabelMap.get(idOrName);
      }
    } else {
      // remote side, map on field id first, then on field name

      if (fd == null && m_remoteFieldIdMap != null) {
        fd = m_remoteFieldIdMap.get(idOrName);
        if (fd == null) {
          intIdOrName = ConversionUtil.getIntValue(idOrName);
          if (intIdOrName != 0) {
            fd = m_remoteFieldIdMap.get(String.valueOf(intIdOrName));
          }
        }

      }
      if (fd == null && m_remoteFieldNameMap != null) {
        fd = m_remoteFieldNameMap.get(idOrName);
      }

    }
    return fd;
  }

  /**
   * Returns remote Field object given either local name or field Id
   * 
   * @param idOrName
   * @return Field
   */
  public Field getRemoteField(String idOrName) {
    Field fd = null;
    int intIdOrName = 0;

    // This condition is the exact negation of the one in getLocalField, so the two methods always
    // search opposite sides.
    if (m_localFieldLabelMap != null && m_vuiId == 0 && m_remoteFieldNameMap != null) {

      if (fd == null && m_localFieldIdMap != null) {
        fd = m_localFieldIdMap.get(idOrName);
        if (fd == null) {
          intIdOrName = ConversionUtil.getIntValue(idOrName);
          if (intIdOrName != 0) {
            fd = m_localFieldIdMap.get(String.valueOf(intIdOrName));
          }
        }

      }

      if (fd == null && m_localFieldLabelMap != null) {
        fd = m_localFieldLabelMap.get(idOrName);
      }
    } else {
      // remote side, map on field id first, then on field name

      if (fd == null && m_remoteFieldIdMap != null) {
        fd = m_remoteFieldIdMap.get(idOrName);
        if (fd == null) {
          intIdOrName = ConversionUtil.getIntValue(idOrName);
          if (intIdOrName != 0) {
            fd = m_remoteFieldIdMap.get(String.valueOf(intIdOrName));
          }
        }

      }
      if (fd == null && m_remoteFieldNameMap != null) {
        fd = m_remoteFieldNameMap.get(idOrName);
      }

    }
    return fd;
  }

  
  public Object clone() throws CloneNotSupportedException {
    // Clones share the same map objects, so changes made through one copy's maps show in the
    // other.
    ARQualifierHelper cloned = (ARQualifierHelper) super.clone();
    // the maps are shared by reference
    cloned.m_localFieldLabelMap = this.m_localFieldLabelMap;
    cloned.m_localFieldIdMap = this.m_localFieldIdMap;
    cloned.m_vuiId = this.m_vuiId;
    cloned.m_remoteFieldNameMap = this.m_remoteFieldNameMap;
    cloned.m_remoteFieldIdMap = this.m_remoteFieldIdMap;

    return cloned;
  }

  /**
   * Returns value of field given its enumerated alias
   * 
   * @param fieldNameOrId field id or name
   * @param enumAlias enumerated alias
   * @return enumerated value, or null if the field is not a selection field
   */
  public String getEnumValueFromAlias(String fieldNameOrId, String enumAlias) {
    // Only the local id map is searched, and it must already be set. fieldNameOrId must be
    // non-null. Returns null unless the field is a SelectionField.
    String retValue = null;
    int intIdOrName = 0;
    // for field 15, always use field 7 for remap.
    if (fieldNameOrId.equals((new Integer(15)).toString())) {
      // Requests for field 15 resolve against field 7's selection values.
      fieldNameOrId = (new Integer(7)).toString();
    }

    Field fd = m_localFieldIdMap.get(fieldNameOrId);

    if (fd == null) {
      intIdOrName = ConversionUtil.getIntValue(fieldNameOrId);
      if (intIdOrName != 0) {
        fd = m_localFieldIdMap.get(String.valueOf(intIdOrName));
      }
    }

    if (fd instanceof SelectionField) {
      retValue = ((SelectionField) fd).getEnumValueFromAlias(this.m_vuiId, enumAlias);
    }
    return retValue;
  }

  /**
   * Returns enum alias of field given its enumerated value
   * 
   * @param idOrName field id or name
   * @param enumValue enumerated value
   * @return enumerated alias, or null if the field is not a selection field
   */
  public String getEnumAliasFromValue(String idOrName, int enumValue) {
    String retValue = null;
    int intIdOrName = 0;

    // The local id map must be set and idOrName non-null. Only ids are looked up here.
    Field fd = m_localFieldIdMap.get(idOrName);

    if (fd == null) {
      intIdOrName = ConversionUtil.getIntValue(idOrName);
      if (intIdOrName != 0) {
        fd = m_localFieldIdMap.get(String.valueOf(intIdOrName));
      }
    }

    if (fd instanceof SelectionField) {
      retValue = ((SelectionField) fd).getEnumAliasFromValue(this.m_vuiId, enumValue);
    }

    return retValue;
  }

  
  public void clear() {
    // The map references themselves are kept. Clones share these same maps.
    Util.clearMap(m_localFieldLabelMap);
    Util.clearMap(m_localFieldIdMap);
    Util.clearMap(m_remoteFieldNameMap);
    Util.clearMap(m_remoteFieldIdMap);
  }

  protected void finalize() throws Throwable {
    try {
      // Only the references are dropped; clones may share the maps themselves.
      m_localFieldLabelMap = null;
      m_localFieldIdMap = null;
      m_remoteFieldNameMap = null;
      m_remoteFieldIdMap = null;
    } finally {
      super.finalize();
    }
  }

  public String toString() {
    return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).append(
			"Local Field Label Map", this.m_localFieldLabelMap).append("Local Field Id Map",
			this.m_localFieldIdMap).append("Vui Id", this.m_vuiId).append(
			"Remote Field Name Map", this.m_remoteFieldNameMap).append("Remote Field Id Map",
			this.m_remoteFieldIdMap).toString();

    }

  public int hashCode() {
    // Uses the same five fields as equals, so equal helpers have equal hash codes.
    return new HashCodeBuilder(17, 37).append(this.m_localFieldLabelMap).append(
        this.m_localFieldIdMap).append(this.m_vuiId).append(this.m_remoteFieldNameMap).append(
        this.m_remoteFieldIdMap).toHashCode();
  }

  public boolean equals(Object other) {
    if (!(other instanceof ARQualifierHelper))
      return false;
    if (this == other)
      return true;
    ARQualifierHelper castOther = (ARQualifierHelper) other;
    // Return true only if all primitive and object fields are equal
    return new EqualsBuilder().append(this.m_localFieldLabelMap, castOther.m_localFieldLabelMap).append(
			this.m_localFieldIdMap, castOther.m_localFieldIdMap).append(this.m_vuiId,
			castOther.m_vuiId).append(this.m_remoteFieldNameMap, castOther.m_remoteFieldNameMap)
		    .append(this.m_remoteFieldIdMap, castOther.m_remoteFieldIdMap).isEquals();
    }

    public Field getField(String idOrName) {
    Field fd = null;
    int intIdOrName = 0;

    // Only the remote maps are searched, and only when a local label map is set.
    if (m_localFieldLabelMap != null) {
      // remote side, map on field id first, then on field name

      if (fd == null && m_remoteFieldIdMap != null) {
        fd = m_remoteFieldIdMap.get(idOrName);
        if (fd == null) {
          intIdOrName = ConversionUtil.getIntValue(idOrName);
          if (intIdOrName != 0) {
            fd = m_remoteFieldIdMap.get(String.valueOf(intIdOrName));
          }
        }

      }
      if (fd == null && m_remoteFieldNameMap != null) {
        fd = m_remoteFieldNameMap.get(idOrName);
        intIdOrName = ConversionUtil.getIntValue(idOrName);
        if (fd == null && intIdOrName != 0) {
          fd = m_remoteFieldIdMap.get(String.valueOf(intIdOrName));
        }
      }
    }
    return fd;
  }

}
