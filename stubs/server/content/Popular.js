{
 "Images": [
  {
   "base": "rose2",
   "art": "Ana Lima",
   "src": "https://example.com/photos/rose2",
   "lic": "cc0",
   "img": "",
   "pub": "2026-01-15"
  },
  {
   "base": "sunset1",
   "art": "Ben Okafor",
   "src": "https://example.com/photos/sunset1",
   "lic": "by",
   "img": "",
   "pub": "2026-01-15"
  }
 ]
}
