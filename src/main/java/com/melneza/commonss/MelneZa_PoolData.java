/*
 * Holds the domain items of one pool response and returns fresh filtered lists of game, API or
 * track-event items.
 */
package com.melneza.commonss;

import java.util.List;
import java.util.stream.Collectors;

public class MelneZa_PoolData {
  /**
   * May be null; MelneZa_hasList reports false for null or empty.
   */
  public List<MelneZa_PoolListItem> _MELNEZA_lists;

  public List<MelneZa_PoolListItem> MelneZa_getLists() {
    return _MELNEZA_lists;
  }

  public boolean MelneZa_hasList() {
    return _MELNEZA_lists != null && !_MELNEZA_lists.isEmpty();
  }

  /**
   * Assumes the list is non-null, which MelneZa_Pool ensures by checking hasData on the cached
   * response first.
   */
  public List<MelneZa_PoolListItem> MelneZa_GetGameDomainList() {
    return _MELNEZA_lists.stream().filter(MelneZa_PoolListItem::MelneZa_isGameDomain).collect(Collectors.toList());
  }

  public List<MelneZa_PoolListItem> MelneZa_GetApiDomainList() {
    return _MELNEZA_lists.stream().filter(MelneZa_PoolListItem::MelneZa_isApiDomain).collect(Collectors.toList());
  }

  public List<MelneZa_PoolListItem> MelneZa_GetTrackEventApiList(){
    return _MELNEZA_lists.stream().filter(MelneZa_PoolListItem::MelneZa_isTrackEventApiDomain)
            .collect(Collectors.toList());
  }
}
